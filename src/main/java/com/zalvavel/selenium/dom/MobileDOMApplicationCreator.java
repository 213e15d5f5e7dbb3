/*
 * Static factories that build a MobileDOMApplication and return it as IMobileWebDriver, since its
 * constructors are package-private. The url overload navigates during construction, so a failed
 * goto surfaces here as a RuntimeException.
 */
package com.zalvavel.selenium.dom;

import com.zalvavel.selenium.MobileDevice;
import com.zalvavel.selenium.api.IMobileWebDriver;
import com.zalvavel.selenium.options.MobileBrowserType;
import com.zalvavel.selenium.util.HttpClientCollector;

public class MobileDOMApplicationCreator
{
	public static IMobileWebDriver create(HttpClientCollector httpClients, MobileDevice device, MobileBrowserType type)
	{
		return new MobileDOMApplication(httpClients, device, type);
	}
	
	public static IMobileWebDriver create(HttpClientCollector httpClients, MobileDevice device, MobileBrowserType type, String  url)
	{
		return new MobileDOMApplication(httpClients, device, type, url);
	}
}
