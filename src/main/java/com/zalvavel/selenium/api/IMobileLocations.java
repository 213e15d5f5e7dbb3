package com.zalvavel.selenium.api;

import com.zalvavel.selenium.MobileCoordinatesLocation;
import com.zalvavel.selenium.MobileLocation;

import org.openqa.selenium.html5.LocationContext;

/**
 * Location spoofing on the device, also usable as a Selenium LocationContext.
 */
public interface IMobileLocations extends LocationContext
{
	void setLocation(MobileLocation location);

	void resetLocation();

	MobileCoordinatesLocation getLocation();
}
