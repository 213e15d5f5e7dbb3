/*
 * Public factory that lets code outside this package create the visual application, whose
 * constructor is package-private, typed as IMobileWebDriver.
 */
package com.zalvavel.selenium.visual;

import com.zalvavel.selenium.MobileDevice;
import com.zalvavel.selenium.api.IMobileWebDriver;
import com.zalvavel.selenium.util.HttpClientCollector;

public class MobileVisualApplicationCreator {

	public static IMobileWebDriver create(HttpClientCollector httpClients, MobileDevice device)
	{
		return new MobileVisualApplication(httpClients, device);
	}
	
}
