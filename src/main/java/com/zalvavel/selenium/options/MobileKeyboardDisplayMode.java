package com.zalvavel.selenium.options;

/**
 * Whether the device shows or hides its on-screen keyboard, sent as the lowercase name.
 */
public enum MobileKeyboardDisplayMode {
	SHOW,
	HIDE;

	public String getModeName() {
		return name().toLowerCase();
	}
}
