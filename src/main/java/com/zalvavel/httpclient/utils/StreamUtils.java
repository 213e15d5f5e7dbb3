package com.zalvavel.httpclient.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] read(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(stream, out);
		return out.toByteArray();
	}

	/**
	 * Copies the stream to the output and closes both.
	 */
	public static void write(InputStream stream, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = stream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			stream.close();
			out.close();
		}
	}
}
