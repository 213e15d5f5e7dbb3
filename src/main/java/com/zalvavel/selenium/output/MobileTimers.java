package com.zalvavel.selenium.output;

import com.zalvavel.selenium.api.IMobileTimers;

/**
 * The timers the cloud reported for the last command of a device, in milliseconds. A timer the
 * reply lacked is null.
 */
public class MobileTimers implements IMobileTimers {

	private Long _elapsedTimer;
	private Long _deviceTimer;

	public MobileTimers(Long elapsedTimer, Long deviceTimer) {
		_elapsedTimer = elapsedTimer;
		_deviceTimer = deviceTimer;
	}

	@Override
	public Long getElapsedTimer() {
		return _elapsedTimer;
	}

	@Override
	public Long getDeviceTimer() {
		return _deviceTimer;
	}
}
