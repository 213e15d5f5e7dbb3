/*
 * Static file helpers. They write a report stream to a temp file named from its key and media
 * type, write streams or UTF-8 strings to files, and copy files through Commons IO. They also take
 * a file name and a content type from a path.
 */
package com.zalvavel.httpclient.utils;

import com.zalvavel.httpclient.HttpMediaType;
import com.zalvavel.httpclient.MediaType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class FileUtils {

	/**
	 * Colons and slashes become underscores and ".xml" is dropped, so "daily/sales:1.xml" gives
	 * prefix "daily_sales_1". File.createTempFile rejects prefixes shorter than three characters
	 * with IllegalArgumentException. The suffix is "." plus mediaType.asUrlParameter().
	 */
	public static File writeReportToTempFile(InputStream report, String reportKey, MediaType mediaType) throws IOException {
		String prefix = reportKey.replace(":", "_");
		prefix = prefix.replace("/", "_");
		prefix = prefix.replace(".xml", "");
		File tempFile = File.createTempFile( prefix, "." + mediaType.asUrlParameter());
		write(report, tempFile);
		
		return tempFile;
	}
	
	public static void write(InputStream report, File targetFile) throws IOException {
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
		StreamUtils.write(report, out);
	}
	
	public static void write(String content, File file) throws IOException {
		OutputStream outputStream = new FileOutputStream(file);
		// The text is encoded as UTF-8 whatever the platform default is; closing the writer in
		// finally also closes the underlying file stream, even when write throws.
		Writer writer = new OutputStreamWriter(outputStream, Charset.forName("UTF-8"));
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}
	
	public static void copyFile(File in, File out) throws IOException {
		org.apache.commons.io.FileUtils.copyFile(in, out);
	}
	
	public static String getFileName(String file) {
		// Takes the later of the last '/' and last '\', so "C:\dir/sub\a.txt" gives "a.txt"; with
		// neither separator the index is -1 and the whole string is returned.
		int index = Math.max(file.lastIndexOf("/"), file.lastIndexOf("\\"));
		String fileName = file.substring(index + 1, file.length());
		return fileName;
	}
	
	/**
	 * Matches the upper-cased text after the last dot against HttpMediaType constant names, so
	 * "archive.tar.gz" looks up "GZ". No dot, a trailing dot or an unmatched extension returns
	 * null.
	 */
	public static HttpMediaType getFileContentType(String fileName) {
		HttpMediaType mediaType = null;
		
		int dotIndex = fileName.lastIndexOf('.');
		if (dotIndex != -1) {
			String extension = fileName.substring(dotIndex + 1);
			try {
				mediaType = HttpMediaType.valueOf(extension.toUpperCase());
			} catch (IllegalArgumentException e) {
				// Unknown extension: no media type is returned
			}
		}
		
		return mediaType;
	}
}
