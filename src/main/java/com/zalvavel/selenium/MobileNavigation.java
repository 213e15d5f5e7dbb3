/*
 * Implements WebDriver navigation on top of a MobileApplication. to() loads a URL through the
 * application, and response processing, device command parameters and the execution id also come
 * from it, so subclasses share the application's command context.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.net.URL;
import java.util.Map;

import org.openqa.selenium.WebDriver;

public abstract class MobileNavigation extends MobileEntity implements
		WebDriver.Navigation {

	protected MobileApplication _application;

	protected MobileNavigation(HttpClientCollector clients,
			MobileApplication application) {
		super(clients);
		_application = application;
	}	

	@Override
	public void to(String url) {
		_application.get(url);
	}

	@Override
	public void to(URL url) {
		// Only converts the URL to its string form and reuses to(String).
		to(url.toString());
	}
	
	@Override
	protected String processResponse(String fullCommandName,
			Map<String, String> responseValues) throws HttpClientException {
		return _application.processResponse(fullCommandName, responseValues); 
	}
	
	protected Map<String, String> getDeviceCommandParameters() {
		return _application.getDeviceCommandParameters();
	}
	
	protected String getExecutionId() {
		return _application.getExecutionId();
	}

}
