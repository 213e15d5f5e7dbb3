/*
 * Appends to one growing URL, so the order of calls is the order of its parts: addRequest writes
 * the path and must come first and only once, then addCredentials adds user and password after the
 * request's own parameters. The address needs a trailing slash, since "services/" is appended to
 * it directly.
 */
package com.zalvavel.httpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a request URL: the cloud address, "services/", the resource type, the item and the
 * URL-encoded parameters. Example: https://host/services/repositories/media/a.png?operation=upload&...
 */
public class RequestUrlBuilder {

	private static final String SERVICES = "services/";
	private static final String HIDDEN = "****";

	private StringBuilder _url;
	/**
	 * Decides whether the next parameter opens the query with "?" or continues it with "&",
	 * whichever method adds it.
	 */
	private boolean _hasParameters = false;

	public RequestUrlBuilder(String address) {
		_url = new StringBuilder(address);
	}

	public void addRequest(Request request) throws HttpClientException {
		RequestType type = request.getType();
		_url.append(SERVICES).append(type.getResourceType());
		if (request.getItemId() != null) {
			_url.append("/").append(request.getItemId());
		}
		// Operation is always the first query parameter, right after the path.
		addParameter(GenericParameter.OPERATION.asUrlParameter(), type.getOperation(), request.getEncoding());
		if (request.getParameters() != null) {
			for (ParameterValue parameter : request.getParameters()) {
				addParameter(parameter.getName(), parameter.getValue(), request.getEncoding());
			}
		}
	}

	public void addCredentials(Credentials credentials, String encoding) throws HttpClientException {
		addParameter(GenericParameter.USER.asUrlParameter(), credentials.getUser(), encoding);
		addParameter(GenericParameter.PASSWORD.asUrlParameter(), credentials.getPassword(), encoding);
	}

	private void addParameter(String name, String value, String encoding) throws HttpClientException {
		// A null value still writes the name, giving "name=" with an empty value.
		_url.append(_hasParameters ? "&" : "?");
		_hasParameters = true;
		try {
			_url.append(URLEncoder.encode(name, encoding)).append("=");
			if (value != null) {
				_url.append(URLEncoder.encode(value, encoding));
			}
		}
		catch (UnsupportedEncodingException e) {
			throw new HttpClientException("Failed to encode parameter " + name, e);
		}
	}

	public String getUrl() {
		return _url.toString();
	}

	/**
	 * The URL with the password's value hidden, for logs and messages.
	 */
	public static String getURLForPrinting(String url) {
		String password = GenericParameter.PASSWORD.asUrlParameter();
		// Keeps the "?password=" or "&password=" prefix and replaces everything up to the next "&"
		// with the hidden marker; "?user=a&password=x%26y&z=1" becomes
		// "?user=a&password=****&z=1".
		return url.replaceAll("([?&]" + password + "=)[^&]*", "$1" + HIDDEN);
	}
}
