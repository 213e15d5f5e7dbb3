/*
 * Each constant's asUrlParameter gives the exact name written into the request URL; ADMIN has the
 * same name as GenericParameter.ADMIN, so both write one "admin" parameter.
 */
package com.zalvavel.httpclient.reservation;

import com.zalvavel.httpclient.IParameter;

/**
 * Parameters of the reservation requests.
 */
public enum ReservationParameter implements IParameter {
	RESOURCE_IDS("resourceIds"),
	START_TIME("startTime"),
	END_TIME("endTime"),
	DESCRIPTION("description"),
	RESERVED_TO("reservedTo"),
	ADMIN("admin"),
	SCOPE("scope");

	private String _name;

	private ReservationParameter(String name) {
		_name = name;
	}

	@Override
	public String asUrlParameter() {
		return _name;
	}
}
