package com.zalvavel.httpclient;

/**
 * Formats a report can be downloaded in, each with its content type and its URL parameter (also
 * used as the file extension).
 */
public enum MediaType {
	XML("application/xml", "xml"),
	HTML("text/html", "html"),
	PDF("application/pdf", "pdf"),
	CSV("text/csv", "csv");

	private String _contentType;
	private String _urlParameter;

	private MediaType(String contentType, String urlParameter) {
		_contentType = contentType;
		_urlParameter = urlParameter;
	}

	public String getContentType() {
		return _contentType;
	}

	public String asUrlParameter() {
		return _urlParameter;
	}
}
