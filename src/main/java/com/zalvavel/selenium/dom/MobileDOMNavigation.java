/*
 * Performs browser back, forward and refresh on a mobile DOM application by sending a single
 * browser navigate command whose target parameter names the action. Each public method goes
 * through navigate and rewraps the checked HttpClientException as a RuntimeException, since the
 * overridden Navigation methods cannot declare it.
 */
package com.zalvavel.selenium.dom;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.MobileNavigation;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.Map;

/**
 * Holds the navigation operations of a mobile DOM application
 */
public class MobileDOMNavigation extends MobileNavigation {
	
	MobileDOMNavigation(HttpClientCollector clients, MobileDOMApplication application) {
		super(clients, application);
	}
	
	@Override
	public void back() {
		try {
			navigate("back");
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to navigate back", ex);
		}
	}
	
	@Override
	public void forward() {
		try {
			navigate("forward");
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to navigate forward", ex);
		}
	}
	
	@Override
	public void refresh() {
		try {
			navigate("refresh");
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to refresh browser", ex);
		}		
	}
	
	private void navigate(String target)
	throws HttpClientException {
		// Starts from the device's command parameters and adds the action as target, e.g.
		// target=back for back().
		Map<String, String> params = getDeviceCommandParameters();
	
		MobileOptionsUtils.addStringCommandParameter("target", target, params);
		
		executeCommand(getExecutionId(), "browser", "navigate", params);
	}	
	
}
