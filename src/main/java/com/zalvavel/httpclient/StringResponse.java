/*
 * Holds a reply already read whole into text, next to the HTTP code and content type kept by
 * Response.
 */
package com.zalvavel.httpclient;

/**
 * A reply read as text.
 */
public class StringResponse extends Response {

	private String _responseString;

	public StringResponse(String responseString, int httpCode, String contentType) {
		super(httpCode, contentType);
		_responseString = responseString;
	}

	public String getResponseString() {
		return _responseString;
	}
}
