/*
 * Implements back, forward and refresh for the device browser by sending one browser navigate
 * command whose target names the action. Transport failures become unchecked RuntimeExceptions
 * with a message for each action.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.Map;

public class MobileDOMNavigation extends MobileNavigation
{

	MobileDOMNavigation(
			HttpClientCollector clients, MobileDOMApplication application) 
	{
		super(clients, application);
	}

	/** Navigates back in the browser.
	 */	
	public void back() 
	{
		try 
		{
			navigate("back");
		} 
		catch (HttpClientException ex) 
		{
				throw new RuntimeException("Failed to navigate back", ex);
		}
	}

	/**  Navigates forward in the browser.
	 */	
	public void forward() 
	{
		try 
		{
			navigate("forward");
		} 
		catch (HttpClientException ex) 
		{
			throw new RuntimeException("Failed to navigate forward", ex);
		}
	}


	/** Reloads the current page. 
	 */		
	public void refresh() 
	{
		try 
		{
			navigate("refresh");
		} 
		catch (HttpClientException ex) 
		{
			throw new RuntimeException("Failed to refresh browser", ex);
		}
	}

	/**
	 * Starts from the application's device parameters and execution id, so the command reaches the
	 * same device and execution as the owning DOM application's other browser commands.
	 */
	private void navigate(String target) throws HttpClientException 
	{
		Map<String, String> params = _application.getDeviceCommandParameters();
		MobileOptionsUtils.addStringCommandParameter("target", target, params);
		executeCommand(_application.getExecutionId(), "browser", "navigate", params);
	}
}
