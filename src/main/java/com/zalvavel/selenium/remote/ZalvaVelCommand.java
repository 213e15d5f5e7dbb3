/*
 * Names the mobile commands. ZalvaVelRemoteWebDriver maps each name to a POST path and later
 * passes the name to execute, so each name must exactly match its registered key.
 */
package com.zalvavel.selenium.remote;

public class ZalvaVelCommand {

	public static final String START_COLLECTING_VITALS = "startCollectingVitals";
	public static final String STOP_COLLECTING_VITALS = "stopCollectingVitals";
	public static final String GET_REPORT_ATTACHMENT_PATHS = "getReportAttachmentsPaths";
	public static final String DOWNLOAD_REPORT_ATTACHMENT = "downloadReportAttachment";
	public static final String MOBILE_DRIVER_QUIT = "mobileDriverQuit";
	public static final String DOWNLOAD_REPORT = "downloadReport";
}
