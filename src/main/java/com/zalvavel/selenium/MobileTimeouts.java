/*
 * Stores implicit-wait and page-load timeouts with their units and reports them in whole seconds;
 * script timeouts are unsupported.
 */
package com.zalvavel.selenium;

import com.zalvavel.selenium.api.IMobileTimeouts;

import java.util.concurrent.TimeUnit;

import org.openqa.selenium.WebDriver;

public class MobileTimeouts implements IMobileTimeouts {

	private long _wait;
	private TimeUnit _waitUnits;
	
	private long _pageLoadTimeout;
	private TimeUnit _pageLoadTimeoutUnits;
	
	@Override
	public WebDriver.Timeouts implicitlyWait(long wait, TimeUnit units) {
		_wait = wait;
		_waitUnits = units;
		return this;
	}

	@Override
	public WebDriver.Timeouts pageLoadTimeout(long timeout, TimeUnit units) {
		_pageLoadTimeout = timeout;
		_pageLoadTimeoutUnits = units;
		return this;
	}

	@Override
	public WebDriver.Timeouts setScriptTimeout(long timeout, TimeUnit units) {
		throw new UnsupportedOperationException("Set script timeout is not supported.");
	}
	
	@Override
	public Integer getImplicitlyWait() {
		// Returns null until implicitlyWait is called, or when the value is negative. The
		// conversion truncates: 1500 ms becomes 1 and 500 ms becomes 0.
		if (_waitUnits != null && _wait >= 0) {
			int wait = (int)TimeUnit.SECONDS.convert(_wait, _waitUnits);
			return wait;
		}
		return null;
	}

	@Override
	public Integer getPageLoadTimeout() {
		// Follows the same rules as getImplicitlyWait, applied to the page-load values.
		if (_pageLoadTimeoutUnits != null && _pageLoadTimeout >= 0) {
			int timeout = (int)TimeUnit.SECONDS.convert(_pageLoadTimeout, _pageLoadTimeoutUnits);
			return timeout;
		}
		return null;
	}


}
