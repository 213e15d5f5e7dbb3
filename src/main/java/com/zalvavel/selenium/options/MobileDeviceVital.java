package com.zalvavel.selenium.options;

/**
 * Device vitals that can be collected, each sent as its lowercase name in the monitors list.
 */
public enum MobileDeviceVital {
	CPU,
	MEMORY,
	BATTERY,
	NETWORK;

	public String getVitalName() {
		return name().toLowerCase();
	}
}
