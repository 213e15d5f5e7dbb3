package com.zalvavel.selenium;

import org.openqa.selenium.Alert;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * 
 * The implementation of TargetLocator. All functionality relevant for native applications
 * and for mobile mobile browser.
 * 
 *
 */
public abstract class MobileTargetLocator implements WebDriver.TargetLocator {	
	
	
	/**
	 * {@inheritDoc}
	 * @throws UnsupportedOperationException Currently not supported.
	 */
	@Override
	public WebElement activeElement() {
		
		// Every locator in this class throws UnsupportedOperationException. The remaining
		// TargetLocator methods, such as window and defaultContent, are left to subclasses, which
		// must also override any of these to support them.
		throw new UnsupportedOperationException("Active element locator is not supported.");
	}

	/**
	 * {@inheritDoc}
	 * @throws UnsupportedOperationException Currently not supported.
	 */
	@Override
	public Alert alert() {		
		throw new UnsupportedOperationException("Alert locator is not supported.");
	}
	
	/**
	 * {@inheritDoc}
	 * @throws UnsupportedOperationException Currently not supported.
	 */
	@Override
	public WebDriver frame(int index) {		
		throw new UnsupportedOperationException("Frame locator is not supported.");
	}

	/**
	 * {@inheritDoc}
	 * @throws UnsupportedOperationException Currently not supported.
	 */
	@Override
	public WebDriver frame(String nameOrId) {
		
		throw new UnsupportedOperationException("Frame locator is not supported.");
	}

	/**
	 * {@inheritDoc}
	 * @throws UnsupportedOperationException Currently not supported.
	 */
	@Override
	public WebDriver frame(WebElement frameElement) {
		throw new UnsupportedOperationException("Frame locator is not supported.");
	}
	
	/**
	 * {@inheritDoc}
	 * @throws UnsupportedOperationException Currently not supported.
	 */
	@Override
	public WebDriver parentFrame() {
		// parentFrame is unsupported like the other frame locators, since no frame can ever be
		// entered through this class.
		throw new UnsupportedOperationException("Frame locator is not supported.");
	}		
}
