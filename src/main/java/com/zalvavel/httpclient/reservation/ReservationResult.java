package com.zalvavel.httpclient.reservation;

import java.util.Map;

/**
 * One reservation as the cloud describes it: id, resourceId, startTime, endTime, reservedTo and
 * description.
 */
public class ReservationResult {

	private Map<String, String> _values;

	public ReservationResult(Map<String, String> values) {
		_values = values;
	}

	public String getValue(String name) {
		return _values.get(name);
	}

	public Map<String, String> getValues() {
		return _values;
	}

	@Override
	public String toString() {
		return _values.toString();
	}
}
