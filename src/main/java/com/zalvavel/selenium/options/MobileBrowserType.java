package com.zalvavel.selenium.options;

/**
 * Browsers a DOM driver can run in: the cloud's own automation browser or the browser that comes
 * with the device's operating system. Each is sent under its fixed type name.
 */
public enum MobileBrowserType {
	PERFECTO_MOBILE("cloud"),
	OS("os");

	private String _typeName;

	private MobileBrowserType(String typeName) {
		_typeName = typeName;
	}

	public String getTypeName() {
		return _typeName;
	}
}
