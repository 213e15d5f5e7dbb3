/*
 * Declares the session-level contract that hands out IMobileDevice objects by id or by search
 * options. It also moves media to and from storage by key, and exposes the run's report through
 * downloads, attachments, keys and URLs.
 */
package com.zalvavel.selenium.api;

import com.zalvavel.httpclient.MediaType;
import com.zalvavel.selenium.options.MobileDeviceFindOptions;
import com.zalvavel.selenium.options.MobileDeviceOpenOptions;
import com.zalvavel.selenium.options.MobileReportAttachmentType;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public interface IMobileDriver
{
	void quit();

	IMobileDevice getDevice(String deviceId);
	
	IMobileDevice findDevice(MobileDeviceFindOptions findOptions);
	
	List<IMobileDevice> findDevices(MobileDeviceFindOptions findOptions);
	
	/**
	 * Takes find options and open options in one call, whereas findDevice takes only find options.
	 */
	IMobileDevice obtainDevice(MobileDeviceFindOptions findOptions, MobileDeviceOpenOptions openOptions);

	InputStream downloadReport(MediaType mediaType);
	
	/**
	 * This is the only uploadMedia overload that returns a String key, and each of the others
	 * takes the key from the caller along with a file name, File, URL or byte array.
	 */
	String uploadMedia(String fileName);

	void uploadMedia(String mediaKey, String fileName);

	void uploadMedia(String mediaKey, File file);

	void uploadMedia(String mediaKey, URL mediaUrl);

	void uploadMedia(String mediaKey, byte[] content);

	void deleteMedia(String mediaKey);

	InputStream downloadMedia(String mediaKey);

	List<String> getReportAttachmentPaths(String reportKey, MobileReportAttachmentType attachmentType);

	InputStream downloadReportAttachment(String reportKey, MobileReportAttachmentType attachmentType);

	String getExecutionId();
	
	String getReportKey();
	
	String getSingleTestReportUrl();
	
	@Deprecated
	String getWindTunnelReportUrl();

	String getTestGridReportUrl();

	void addComment(String comment);
	
	IMobileReportStatus getReportStatus();
}
