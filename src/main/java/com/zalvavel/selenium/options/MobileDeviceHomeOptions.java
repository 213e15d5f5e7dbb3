package com.zalvavel.selenium.options;

/**
 * Options of the home operation. The timeout, in seconds, bounds the wait for the home screen;
 * unset, the cloud's default applies.
 */
public class MobileDeviceHomeOptions {

	private Integer _timeout;

	public Integer getTimeout() {
		return _timeout;
	}

	public void setTimeout(Integer timeout) {
		_timeout = timeout;
	}
}
