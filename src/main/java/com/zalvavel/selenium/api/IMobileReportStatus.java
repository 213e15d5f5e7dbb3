package com.zalvavel.selenium.api;

/**
 * The result the cloud's report gives the execution so far.
 */
public interface IMobileReportStatus
{
	/**
	 * "Passed" while no command has failed, "Failed" after one did.
	 */
	String getStatus();

	/**
	 * The description of the first command that failed, or null.
	 */
	String getFailureReason();
}
