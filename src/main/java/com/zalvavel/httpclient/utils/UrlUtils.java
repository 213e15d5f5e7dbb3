package com.zalvavel.httpclient.utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlUtils {

	private static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Encodes each path segment of the URL in the given encoding (UTF-8 when null), so that a
	 * URL with spaces or other characters can be opened. Already encoded segments stay as they are.
	 */
	public static URL encodeURL(String url, String encoding) throws MalformedURLException, UnsupportedEncodingException, URISyntaxException {
		String charset = encoding == null ? DEFAULT_ENCODING : encoding;
		URL parsedUrl = new URL(url);
		String[] segments = parsedUrl.getPath().split("/", -1);
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < segments.length; i++) {
			if (i > 0) {
				path.append("/");
			}
			String segment = URLDecoder.decode(segments[i], charset);
			path.append(URLEncoder.encode(segment, charset).replace("+", "%20"));
		}
		String query = parsedUrl.getQuery() == null ? "" : "?" + parsedUrl.getQuery();
		URI uri = new URI(parsedUrl.getProtocol() + "://" + parsedUrl.getAuthority() + path + query);
		return uri.toURL();
	}

	public static boolean isErrorCode(int code) {
		return code >= 400;
	}
}
