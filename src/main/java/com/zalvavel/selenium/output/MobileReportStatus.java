/*
 * Holds a report's status and an optional failure reason exactly as given, and prints them as one
 * line.
 */
package com.zalvavel.selenium.output;

import com.zalvavel.selenium.api.IMobileReportStatus;

public class MobileReportStatus implements IMobileReportStatus
{
	private String _status;
	private String _failureReason;

	public MobileReportStatus(String status, String failureReason)
	{
		_status = status;
		_failureReason = failureReason;
	}

	@Override
	public String getStatus()
	{
		return _status;
	}

	@Override
	public String getFailureReason()
	{
		return _failureReason;
	}

	@Override
	public String toString()
	{
		// With no reason only the status prints; status FAILED with reason timeout gives "FAILED:
		// timeout".
		return _failureReason == null ? _status : _status + ": " + _failureReason;
	}
}
