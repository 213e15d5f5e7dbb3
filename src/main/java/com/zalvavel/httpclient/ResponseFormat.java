package com.zalvavel.httpclient;

/**
 * Format the cloud writes its replies in.
 */
public enum ResponseFormat {
	XML,
	JSON;

	public String asUrlParameter() {
		return name().toLowerCase();
	}
}
