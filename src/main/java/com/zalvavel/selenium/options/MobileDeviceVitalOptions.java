package com.zalvavel.selenium.options;

/**
 * Options of vitals collection. The interval, in seconds, is the time between two samples; unset,
 * the cloud's default applies.
 */
public class MobileDeviceVitalOptions {

	private Integer _interval;

	public Integer getInterval() {
		return _interval;
	}

	public void setInterval(Integer interval) {
		_interval = interval;
	}
}
