/*
 * Implements the options object owned by a MobileApplication. It creates one instance of each
 * option group when constructed and hands them out by reference, so callers change settings in
 * place. Cookie and IME calls throw UnsupportedOperationException. logs and window are resolved
 * through the owning application.
 */
package com.zalvavel.selenium;

import com.zalvavel.selenium.api.IMobileOptions;
import com.zalvavel.selenium.api.IMobileTimeouts;
import com.zalvavel.selenium.options.MobileDOMOptions;
import com.zalvavel.selenium.options.MobileNativeOptions;
import com.zalvavel.selenium.options.MobileReportOptions;
import com.zalvavel.selenium.options.MobileScrollingOptions;
import com.zalvavel.selenium.options.MobileVisualOptions;

import java.util.Set;

import org.openqa.selenium.Cookie;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.logging.Logs;

public class MobileOptions implements IMobileOptions {

	private IMobileTimeouts _timeouts;
	private MobileReportOptions _reportOptions;
	private MobileScrollingOptions _scrollingOptions;
	private MobileVisualOptions _visualOptions;
	private MobileDOMOptions _domOptions;
	private MobileNativeOptions _nativeOptions;

	private MobileApplication _mobileApplication;

	/**
	 * init must run here because every accessor returns its field directly.
	 */
	MobileOptions(MobileApplication mobileApplication) {
		_mobileApplication = mobileApplication;
		init();
	}

	private void init() {
		_timeouts = new MobileTimeouts();
		_reportOptions = new MobileReportOptions();
		_scrollingOptions = new MobileScrollingOptions();
		// The visual options get the same scrolling options instance that scrollingOptions()
		// returns, so a change made through either one is seen by both.
		_visualOptions = new MobileVisualOptions(_scrollingOptions);
		_domOptions = new MobileDOMOptions();
		_nativeOptions = new MobileNativeOptions();
	}

	@Override
	public void addCookie(Cookie cookie) {
		throw new UnsupportedOperationException("Add cookie operation is not supported.");
	}

	@Override
	public void deleteAllCookies() {
		throw new UnsupportedOperationException("Delete all cookies operation is not supported.");
	}

	@Override
	public void deleteCookie(Cookie cookie) {
		throw new UnsupportedOperationException("Delete cookie operation is not supported.");
	}

	@Override
	public void deleteCookieNamed(String name) {
		throw new UnsupportedOperationException("Delete named cookie operation is not supported.");

	}

	@Override
	public Cookie getCookieNamed(String name) {
		throw new UnsupportedOperationException("Get named cookie operation is not supported.");
	}

	@Override
	public Set<Cookie> getCookies() {
		throw new UnsupportedOperationException("Get cookies operation is not supported.");
	}

	@Override
	public WebDriver.ImeHandler ime() {
		throw new UnsupportedOperationException("Get Ime handler operation is not supported.");
	}

	@Override
	public Logs logs() {
		return _mobileApplication.logs();
	}

	@Override
	public WebDriver.Timeouts timeouts() {
		// Returns the default MobileTimeouts until setTimeouts replaces it; after
		// setTimeouts(null) this returns null.
		return _timeouts;
	}

	@Override
	public void setTimeouts(IMobileTimeouts timeouts) {
		_timeouts = timeouts;
	}

	@Override
	public MobileReportOptions reportOptions() {
		return _reportOptions;
	}

	@Override
	public MobileScrollingOptions scrollingOptions() {
		return _scrollingOptions;
	}

	@Override
	public MobileVisualOptions visualOptions() {
		return _visualOptions;
	}
	
	@Override
	public MobileDOMOptions domOptions() {
		return _domOptions;
	}
	
	@Override
	public MobileNativeOptions nativeOptions() {
		return _nativeOptions;
	}

	IMobileTimeouts getMobileTimeouts() {
		// Returns the same object as timeouts(), but typed as IMobileTimeouts so package code can
		// read the stored values back.
		return _timeouts;
	}
	
	@Override
	public WebDriver.Window window() {
		// Builds a new MobileWindow on the application's device, so each call returns a separate
		// object.
		return new MobileWindow(_mobileApplication.getDevice());
	}

}
