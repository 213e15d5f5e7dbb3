/*
 * Declares how vitals collection is started, either bare, with an interval or with options, and
 * how it is stopped for a chosen list of vitals.
 */
package com.zalvavel.selenium.api;

import com.zalvavel.selenium.options.MobileDeviceVital;
import com.zalvavel.selenium.options.MobileDeviceVitalOptions;

import java.util.List;

/**
 * Collection of device vitals. Null vitals send no monitors.
 */
public interface IMobileVitals
{
	void startCollecting(List<MobileDeviceVital> vitals);

	void startCollecting(List<MobileDeviceVital> vitals, Integer interval);

	void startCollecting(List<MobileDeviceVital> vitals, MobileDeviceVitalOptions options);

	void stopCollecting(List<MobileDeviceVital> vitals);
}
