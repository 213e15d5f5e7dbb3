package com.zalvavel.httpclient.execution;

/**
 * The ids the cloud gives a started execution or play.
 */
public class ScriptExecutionResult {

	private String _executionId;
	private String _reportKey;

	public ScriptExecutionResult(String executionId, String reportKey) {
		_executionId = executionId;
		_reportKey = reportKey;
	}

	public String getExecutionId() {
		return _executionId;
	}

	public String getReportKey() {
		return _reportKey;
	}
}
