package com.zalvavel.selenium.options;

/**
 * Operating systems a device can run. The name matches, ignoring case, the value of the device's
 * OS property.
 */
public enum MobileDeviceOS {
	ANDROID,
	IOS,
	BLACKBERRY
}
