package com.zalvavel.httpclient;

/**
 * Parameters common to all the clients' requests and replies.
 */
public enum GenericParameter implements IParameter {
	OPERATION("operation"),
	USER("user"),
	PASSWORD("password"),
	ADMIN("admin"),
	RESPONSE_FORMAT("responseformat"),
	STATUS("status"),
	ERROR_MESSAGE("errorMessage");

	private String _name;

	private GenericParameter(String name) {
		_name = name;
	}

	@Override
	public String asUrlParameter() {
		return _name;
	}
}
