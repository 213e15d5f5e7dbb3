package com.zalvavel.httpclient;

/**
 * What every reply carries: its HTTP code and content type.
 */
public abstract class Response {

	private int _httpCode;
	private String _contentType;

	protected Response(int httpCode, String contentType) {
		_httpCode = httpCode;
		_contentType = contentType;
	}

	public int getHttpCode() {
		return _httpCode;
	}

	public String getContentType() {
		return _contentType;
	}
}
