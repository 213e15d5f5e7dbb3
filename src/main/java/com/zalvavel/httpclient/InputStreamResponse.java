package com.zalvavel.httpclient;

import java.io.InputStream;

/**
 * A reply whose body is still an open stream; the caller reads and closes it.
 */
public class InputStreamResponse extends Response {

	private InputStream _responseStream;

	public InputStreamResponse(InputStream responseStream, int httpCode, String contentType) {
		super(httpCode, contentType);
		_responseStream = responseStream;
	}

	public InputStream getResponseStream() {
		return _responseStream;
	}
}
