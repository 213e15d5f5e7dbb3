/*
 * Each constant's asUrlParameter gives the exact key looked up in a reply map; after a start,
 * ExecutionsHttpClient fails when EXECUTION_ID is missing and reads REPORT_KEY as given.
 */
package com.zalvavel.httpclient.execution;

import com.zalvavel.httpclient.IParameter;

/**
 * Keys of an execution's or a command's reply.
 */
public enum ScriptExecutionStatusParameter implements IParameter {
	EXECUTION_ID("executionId"),
	REPORT_KEY("reportKey"),
	REASON("reason"),
	FLOW_END_CODE("flowEndCode"),
	DESCRIPTION("description"),
	RETURN_VALUE("returnValue");

	private String _name;

	private ScriptExecutionStatusParameter(String name) {
		_name = name;
	}

	@Override
	public String asUrlParameter() {
		return _name;
	}
}
