package com.zalvavel.selenium.options;

/**
 * Options of the handset open command. Wait says whether to wait for a device that another user
 * holds; unset, the cloud decides.
 */
public class MobileDeviceOpenOptions {

	private Boolean _wait;

	public Boolean getWait() {
		return _wait;
	}

	public void setWait(Boolean wait) {
		_wait = wait;
	}
}
