package com.zalvavel.selenium.options.rotate;

import org.openqa.selenium.ScreenOrientation;

/**
 * States a handset screen can be rotated to. The lowercase name is sent as the rotate state and is
 * what the device reports as its position.
 */
public enum MobileDeviceRotateState {
	PORTRAIT(ScreenOrientation.PORTRAIT),
	LANDSCAPE(ScreenOrientation.LANDSCAPE);

	private ScreenOrientation _screenOrientation;

	private MobileDeviceRotateState(ScreenOrientation screenOrientation) {
		_screenOrientation = screenOrientation;
	}

	public ScreenOrientation getScreenOrientation() {
		return _screenOrientation;
	}
}
