package com.zalvavel.selenium.visual;

import com.zalvavel.selenium.MobileTargetLocator;

import org.openqa.selenium.WebDriver;

/**
 * Mobile visual application target locator is used to move the focus in the driver without
 * actually changing the current state. A web driver instance that uses the visual application
 * target locator operates in the application context all the time.
 * 
 */
public class MobileVisualTargetLocator extends MobileTargetLocator {

	/**
	 * Fixed at construction. Every lookup returns this same application.
	 */
	private MobileVisualApplication _application;

	/**
	 * Creates a mobile visual target locator based on the given mobile application. This target
	 * locator will always return the web driver for the given application.
	 * 
	 * @param application the visual application
	 */
	public MobileVisualTargetLocator(MobileVisualApplication application) {
		_application = application;
	}

	/**
	 * Gets the default content which is the mobile visual application associated with the target locator.
	 * 
	 * @return a visual application as all visual applications are containers of visual elements
	 */
	public WebDriver defaultContent() {
		return _application;
	}

	/**
	 * The name or handle is ignored, since the visual application is the only window returned.
	 */
	public WebDriver window(String nameOrHandle) {
		return _application;
	}
}
