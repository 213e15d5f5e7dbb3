/*
 * Maps WebDriver navigation onto a native app: back becomes a BACK key press on the device
 * keyboard, while forward and refresh throw UnsupportedOperationException.
 */
package com.zalvavel.selenium.nativeapp;

import com.zalvavel.selenium.MobileNavigation;
import com.zalvavel.selenium.util.HttpClientCollector;

/**
 * Holds the navigation operations of a mobile native application
 */
public class MobileNativeNavigation extends MobileNavigation {
	
	MobileNativeNavigation(HttpClientCollector clients, MobileNativeApplication application) {
		super(clients, application);
	}
	
	@Override
	public void back() {
		_application.getDevice().getKeyboard().pressKey("BACK");
	}
	
	@Override
	public void forward() {
		throw new UnsupportedOperationException("Forward navigation is not supported.");
	}
	
	@Override
	public void refresh() {
		throw new UnsupportedOperationException("Refresh navigation is not supported.");
	}
	
}
