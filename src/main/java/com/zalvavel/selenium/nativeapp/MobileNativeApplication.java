/*
 * Drives a native app on a mobile device through remote commands: each operation starts from the
 * device's command parameters, adds its own values and sends them with the current execution id as
 * an application or activity command. The lifecycle calls open, close and uninstall need the
 * identifier given at construction and share the execute helper, while activity open and sync take
 * package and activity names instead. Web-only calls such as get, executeScript, getTitle and
 * clean throw UnsupportedOperationException. Elements, navigation and target locators are created
 * as native counterparts holding this application.
 */
package com.zalvavel.selenium.nativeapp;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.MobileApplication;
import com.zalvavel.selenium.MobileDevice;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.options.MobileDOMPerformanceProperty;
import com.zalvavel.selenium.options.MobileIntentOptions;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.Map;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Provides implementation for mobile native application
 */
public class MobileNativeApplication extends MobileApplication {

	/**
	 * Sent as the name parameter by execute; it is null after the two-argument constructor, and
	 * then open(), close(), uninstall() and quit() all throw.
	 */
	private String _identifier;
	
	MobileNativeApplication(HttpClientCollector clients, MobileDevice device) {
		super(clients, device);
	}
	
	MobileNativeApplication(HttpClientCollector clients, MobileDevice device, String identifier) {
		super(clients, device);
		_identifier = identifier;
	}
	
	@Override
	public void get(String url) {
		throw new UnsupportedOperationException("Get by url is not supported.");
	}
	
	@Override
	public void open() {
		execute("open");
	}
	
	@Override
	public void open(String applicationPackage, String applicationActivity, MobileIntentOptions intentOptions) {
		open(applicationPackage, applicationActivity, intentOptions, null);
	}

	@Override
	public void open(String applicationPackage, String applicationActivity, MobileIntentOptions intentOptions, Boolean clearApplicationData) {
		assertParamNotNull("package", applicationPackage);
		assertParamNotNull("activity", applicationActivity);

		try {
			Map<String, String> params = getDeviceCommandParameters();
			addActivityParams(applicationPackage, applicationActivity, params);
			MobileOptionsUtils.addIntentOptions(intentOptions, params);
			// The Boolean is sent as the string true or false under clearData.
			MobileOptionsUtils.addBooleanCommandParameter("clearData", clearApplicationData, "true", "false", params);
			executeCommand(getExecutionId(), "activity", "open", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to open activity '" + applicationActivity
									   + "' for package '" + applicationPackage + "'", ex);
		}
	}

	@Override
	public void sync(String applicationPackage, String applicationActivity) {
		// Only one of the two is required; a null one is left out of the parameters by
		// addActivityParams.
		if (applicationPackage == null && applicationActivity == null) {
			throw new RuntimeException("Either package or activity must be set");
		}

		try {
			Map<String, String> params = getDeviceCommandParameters();
			addActivityParams(applicationPackage, applicationActivity, params);
			// The page load timeout is sent as the sync command's timeout.
			MobileOptionsUtils.addTimeoutCommandParameter(getPageLoadTimeout(), params);
			executeCommand(getExecutionId(), "activity", "sync", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to sync '" + applicationActivity
									   + "' for package '" + applicationPackage + "'", ex);
		}
	}

	private void addActivityParams(String applicationPackage, String applicationActivity,
								   Map<String, String> params) {
		// Null names are skipped, so the map carries only the values that were given.
		if (applicationPackage != null) {
			params.put("package", applicationPackage);
		}
		if (applicationActivity != null) {
			params.put("activity", applicationActivity);
		}		
	}
	
	@Override
	public void close() {
		execute("close");
	}
	
	@Override
	public void uninstall() {
		execute("uninstall");
	}	

	@Override
	public WebDriver.Navigation navigate() {
		return new MobileNativeNavigation(_httpClients, this);
	}
	
	@Override
	public void quit() {
		// Quitting just closes the app by its identifier, so it fails the same way when there is
		// none.
		close();
	}
	
	@Override
	public void clean() {
		throw new UnsupportedOperationException("Clean is not supported.");
	}

	@Override
	public Object executeScript(String script, Object... args) {
		throw new UnsupportedOperationException("Execute script is not supported.");
	}
	
	@Override
	public String getCurrentUrl() {
		throw new UnsupportedOperationException("Get current url is not supported.");
	}
	
	@Override
	public String getPageSource() {
		// The source is read as the source property through the info command and is XML-unescaped
		// before it is returned.
		String source = getProperty("source");
		// Unescape the source
		source = unescapeXML(source);
		return source;
	}
	
	@Override
	public String getTitle() {
		throw new UnsupportedOperationException("Get title is not supported.");
	}
	
	@Override
	public String getUserAgent() {
		throw new UnsupportedOperationException("Get user agent is not supported.");
	}
	
	@Override
	public WebDriver.TargetLocator switchTo() {
		return new MobileNativeTargetLocator(this);
	}
	
	private void addApplicationIdentifierParameter(Map<String, String> params, String identifier) {
		MobileOptionsUtils.addStringCommandParameter("name", identifier, params);
	}	
	
	@Override
	protected void addCommonIdentificationParameter(Map<String, String> params) {
		// Native options are added on top of the inherited identification parameters, so commands
		// that use them also carry the native settings.
		super.addCommonIdentificationParameter(params);

		MobileOptionsUtils.addNativeOptions(manageMobile().nativeOptions(), params);
		
	}	
	
	private void execute(String operation) {
		// Checked before any request, so a missing identifier fails at once with the operation
		// named, e.g. Can't close application without identifier.
		if (_identifier == null) {
			throw new RuntimeException("Can't " + operation + " application without identifier");
		}
		
		try {
			Map<String, String> params = getDeviceCommandParameters();
			addApplicationIdentifierParameter(params, _identifier);
			executeCommand(getExecutionId(), "application", operation, params);	
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to " + operation + " application", ex);
		}			
	}

	@Override
	public String getProperty(String property) {
		assertParamNotNull("property", property);
		
		try {
			Map<String, String> params = getDeviceCommandParameters();
			// The property is read through the application info command with timeout, report and
			// native options attached; the returned string is passed back as given.
			params.put("property", property);
			MobileOptionsUtils.addTimeoutCommandParameter(getPageLoadTimeout(), params);
			MobileOptionsUtils.addReportOptions(manageMobile().reportOptions(), params);
			MobileOptionsUtils.addNativeOptions(manageMobile().nativeOptions(), params);
			
			String result = executeDataCommand(getExecutionId(), "application", "info", params);
			return result;			
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to get " + property, ex);
		}		
	}
	
	@Override
	public String getProperty(String property, String performance) {
		throw new UnsupportedOperationException("Get performance property is not supported.");
	}

	@Override
	public String getPerformanceProperty(MobileDOMPerformanceProperty performance) {
		throw new UnsupportedOperationException("Get performance property is not supported.");
	}
	
	@Override
	public WebElement createWebElement(ByMobile byMobile) {
		// Elements found in this application are native elements that hold this application and
		// their locator.
		WebElement element = new MobileNativeElement(_httpClients, this, byMobile);
		return element;
	}

	@Override
	protected String getControlObject() {
		return "application.control";
	}

	@Override
	protected String getElementObject() {
		return "application.element";
	}

	@Override
	public String toString() {
		return "Mobile native application with identifier: " + _identifier;
	}

}
