package com.zalvavel.httpclient;

/**
 * User name and password sent with every request of a client.
 */
public class Credentials {

	private String _user;
	private String _password;

	public Credentials(String user, String password) {
		_user = user;
		_password = password;
	}

	public String getUser() {
		return _user;
	}

	public String getPassword() {
		return _password;
	}
}
