/*
 * Each constant pairs the URL path segment written after "services/" with the operation
 * parameter's value, which RequestUrlBuilder writes as the first query parameter. Example:
 * DOWNLOAD_REPORT with report key k gives services/reports/k?operation=download.
 */
package com.zalvavel.httpclient;

/**
 * The cloud's REST operations: each is a resource type and an operation on it.
 */
public enum RequestType {
	START_EXECUTION("executions", "start"),
	END_EXECUTION("executions", "end"),
	/**
	 * Plays share the executions resource with whole executions; the execution id goes in the path
	 * as the item, and only the operation picks the action.
	 */
	START_PLAY("executions", "startPlay"),
	STOP_PLAY("executions", "stopPlay"),
	EXECUTION_STATUS("executions", "status"),
	EXECUTE_COMMAND("executions", "command"),
	DOWNLOAD_REPORT("reports", "download"),
	DOWNLOAD_ATTACHMENT("reports", "attachment"),
	UPLOAD_REPOSITORY_ITEM("repositories", "upload"),
	DOWNLOAD_REPOSITORY_ITEM("repositories", "download"),
	DELETE_REPOSITORY_ITEM("repositories", "delete"),
	LIST_REPOSITORY_ITEMS("repositories", "list"),
	CREATE_RESERVATIONS("reservations", "create"),
	UPDATE_RESERVATION("reservations", "update"),
	DELETE_RESERVATION("reservations", "delete"),
	RESERVATION_INFO("reservations", "info"),
	LIST_RESERVATIONS("reservations", "list");

	private String _resourceType;
	private String _operation;

	private RequestType(String resourceType, String operation) {
		_resourceType = resourceType;
		_operation = operation;
	}

	public String getResourceType() {
		return _resourceType;
	}

	public String getOperation() {
		return _operation;
	}
}
