/*
 * Looks up and fetches a device's attachments of one kind in an execution report.
 * getReportAttachmentPaths downloads the report as XML, parses it whole and collects the path of
 * every attachment element whose device and type attributes match. downloadReportAttachment then
 * fetches one of those paths by report key and type. Client, parsing and stream failures come back
 * as a RuntimeException that names the execution or report.
 */
package com.zalvavel.selenium.options;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.httpclient.MediaType;
import com.zalvavel.httpclient.execution.ExecutionsHttpClient;
import com.zalvavel.httpclient.utils.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Reads a report's attachments: the XML report lists each as
 * &lt;attachment device="..." type="..." path="..."/&gt;.
 */
public class MobileReportUtils {

	public static List<String> getReportAttachmentPaths(ExecutionsHttpClient client, String executionId, String reportKey,
			String deviceId, MobileReportAttachmentType type) {
		List<String> paths = new LinkedList<String>();
		try {
			InputStream report = client.downloadReport(reportKey, MediaType.XML);
			Document document;
			try {
				document = XmlUtils.read(report);
			} finally {
				// Closed in finally so the stream is released even when parsing fails; by then the
				// document is already in memory.
				report.close();
			}
			for (Node node : document.selectNodes("//attachment")) {
				Element attachment = (Element)node;
				// Compares exact strings: the type attribute must equal the enum name, e.g. VIDEO,
				// and an element lacking either attribute never matches. deviceId must not be
				// null.
				if (deviceId.equals(attachment.attributeValue("device")) && type.toString().equals(attachment.attributeValue("type"))) {
					paths.add(attachment.attributeValue("path"));
				}
			}
		} catch (HttpClientException | DocumentException | IOException e) {
			throw new RuntimeException("Failed to get " + type + " attachments of device " + deviceId + " from the report of execution " + executionId, e);
		}
		// Empty when the report has no matching attachment.
		return paths;
	}

	public static InputStream downloadReportAttachment(ExecutionsHttpClient client, String reportKey, String attachmentPath,
			MobileReportAttachmentType type) {
		try {
			// The stream is returned open; the caller reads it and closes it.
			return client.downloadAttachment(reportKey, attachmentPath, type.toString());
		} catch (HttpClientException e) {
			throw new RuntimeException("Failed to download " + type + " attachment " + attachmentPath + " of report " + reportKey, e);
		}
	}
}
