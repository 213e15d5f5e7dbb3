package com.zalvavel.selenium.api;

/**
 * The timers the cloud reported with the last command the device ran, in milliseconds. A timer
 * the response did not carry is null.
 */
public interface IMobileTimers
{
	/**
	 * The time the whole command took on the cloud.
	 */
	Long getElapsedTimer();

	/**
	 * The part of it spent on the device.
	 */
	Long getDeviceTimer();
}
