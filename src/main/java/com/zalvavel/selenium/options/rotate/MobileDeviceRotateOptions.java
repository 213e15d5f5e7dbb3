package com.zalvavel.selenium.options.rotate;

/**
 * Options of the handset rotate command. An unset state sends nothing.
 */
public class MobileDeviceRotateOptions {

	private MobileDeviceRotateState _state;

	public MobileDeviceRotateState getState() {
		return _state;
	}

	public void setState(MobileDeviceRotateState state) {
		_state = state;
	}
}
