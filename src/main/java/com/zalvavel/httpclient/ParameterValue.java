package com.zalvavel.httpclient;

/**
 * One URL parameter: a name and its value, not yet encoded.
 */
public class ParameterValue {

	private String _name;
	private String _value;

	public ParameterValue(String name, String value) {
		_name = name;
		_value = value;
	}

	public ParameterValue(IParameter parameter, String value) {
		this(parameter.asUrlParameter(), value);
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}

	@Override
	public String toString() {
		return _name + "=" + _value;
	}
}
