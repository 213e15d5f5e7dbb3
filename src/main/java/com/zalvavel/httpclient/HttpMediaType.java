/*
 * Maps each file extension constant to the content type sent with an uploaded file. Some
 * extensions share a type: JPG and JPEG both give image/jpeg, and IPA is sent as the generic
 * application/octet-stream.
 */
package com.zalvavel.httpclient;

/**
 * Content types of uploaded files, looked up by upper-cased file extension.
 */
public enum HttpMediaType {
	APK("application/vnd.android.package-archive"),
	IPA("application/octet-stream"),
	ZIP("application/zip"),
	JAR("application/java-archive"),
	XML("application/xml"),
	HTML("text/html"),
	TXT("text/plain"),
	CSV("text/csv"),
	PDF("application/pdf"),
	JPG("image/jpeg"),
	JPEG("image/jpeg"),
	PNG("image/png"),
	BMP("image/bmp"),
	GIF("image/gif"),
	WAV("audio/wav"),
	MP3("audio/mpeg"),
	MP4("video/mp4");

	private String _contentType;

	private HttpMediaType(String contentType) {
		_contentType = contentType;
	}

	public String getContentType() {
		return _contentType;
	}
}
