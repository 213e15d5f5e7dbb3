/*
 * Supplies the proxy user and password only when the JDK asks on behalf of a proxy; for any other
 * challenge, such as from the server itself, it returns null, so no credentials are offered.
 */
package com.zalvavel.httpclient;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the proxy's authentication challenge with the proxy user and password.
 */
public class HttpClientAuthenticator extends Authenticator {

	private String _user;
	private String _password;

	public HttpClientAuthenticator(String user, String password) {
		_user = user;
		_password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() == RequestorType.PROXY) {
			return new PasswordAuthentication(_user, _password.toCharArray());
		}
		return null;
	}
}
