package com.zalvavel.selenium.api;

import org.openqa.selenium.WebDriver;

/**
 * The Selenium timeouts, read back in whole seconds for the device commands.
 */
public interface IMobileTimeouts extends WebDriver.Timeouts
{
	/**
	 * Null until set.
	 */
	Integer getImplicitlyWait();

	/**
	 * Null until set.
	 */
	Integer getPageLoadTimeout();
}
