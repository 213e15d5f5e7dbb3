/*
 * Static factories that build a native application as an IMobileWebDriver, with or without an
 * identifier; only an application built with an identifier can later open, close or uninstall the
 * app.
 */
package com.zalvavel.selenium.nativeapp;

import com.zalvavel.selenium.MobileDevice;
import com.zalvavel.selenium.api.IMobileWebDriver;
import com.zalvavel.selenium.util.HttpClientCollector;

/**
 * Used to create a mobile native application
 */
public class MobileNativeApplicationCreator {

	public static IMobileWebDriver create(HttpClientCollector httpClients, MobileDevice device) {
		return new MobileNativeApplication(httpClients, device);
	}
	
	public static IMobileWebDriver create(HttpClientCollector httpClients, MobileDevice device, String identifier) {
		return new MobileNativeApplication(httpClients, device, identifier);
	}
}
