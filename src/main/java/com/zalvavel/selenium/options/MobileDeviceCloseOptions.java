package com.zalvavel.selenium.options;

/**
 * Options of the handset close command. Home says whether the device goes back to its home screen
 * before it is closed; unset, the cloud decides.
 */
public class MobileDeviceCloseOptions {

	private Boolean _home;

	public Boolean getHome() {
		return _home;
	}

	public void setHome(Boolean home) {
		_home = home;
	}
}
