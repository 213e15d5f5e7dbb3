package com.zalvavel.selenium.options;

/**
 * Device properties that can be read by name, each sent as its lowercase name, e.g.
 * RESOLUTION_WIDTH gives property=resolution_width.
 */
public enum MobileDeviceProperty {
	OS,
	POSITION,
	RESOLUTION_WIDTH,
	RESOLUTION_HEIGHT;

	public String getPropertyName() {
		return name().toLowerCase();
	}
}
