/*
 * Implements WebDriver frame and window switching for a mobile DOM application by turning each
 * frame request into an XPath locator and passing it to the application's frameImpl. Default
 * content and parent frame are delegated straight to the application, and window switching ignores
 * its argument and returns the same application.
 */
package com.zalvavel.selenium.dom;

import com.zalvavel.selenium.MobileElement;
import com.zalvavel.selenium.MobileTargetLocator;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.by.ByMobileXPath;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.internal.WrapsElement;

/**
 * Provides implementation for mobile DOM target locator
 */
public class MobileDOMTargetLocator extends MobileTargetLocator {

	private MobileDOMApplication _application;
	
	public MobileDOMTargetLocator(MobileDOMApplication application) {
		_application = application;
	}

	@Override
	public WebDriver defaultContent() {
		return _application.defaultContent();
	}

	@Override
	public WebDriver frame(int index) {
		// The index counts from 0, as in WebDriver, and XPath positions from 1, so index 0 selects
		// the first frame or iframe in document order; both kinds share one sequence.
		String xPath = "(//frame | //iframe)[" + (index + 1) + "]";
		ByMobileXPath by = ByMobile.xpath(xPath);
		return  _application.frameImpl(by);
	}

	@Override
	public WebDriver frame(String nameOrId) {		
		// Builds one predicate matching either attribute, e.g. for "login": [@name="login" or
		// @id="login"]; the value is inserted as given.
		String attributeCondition = "[@name=\"" + nameOrId + "\"" + " or @id=\"" + nameOrId + "\"]";
		// The parenthesized union lets a frame and an iframe with that name or id both match.
		String xPath = "(//frame" + attributeCondition + " | //iframe" + attributeCondition + ")";	
		ByMobileXPath by = ByMobile.xpath(xPath);
		return _application.frameImpl(by);
	}

	@Override
	public WebDriver frame(WebElement frameElement) {
		// A wrapper is unwrapped only when it wraps a MobileElement; anything else reaches the
		// cast below unchanged and throws ClassCastException unless it is itself a MobileElement.
		if (frameElement instanceof WrapsElement &&
			((WrapsElement)frameElement).getWrappedElement() instanceof MobileElement) {
			frameElement = ((WrapsElement)frameElement).getWrappedElement();
		}
		// The frame is located again by the element's locator rather than switched to through an
		// element handle.
		ByMobile by = ((MobileElement) frameElement).getBy();
		return  _application.frameImpl(by);
	}

	@Override
	public WebDriver parentFrame() {
		return _application.parentFrame();
	}
	
	@Override
	public WebDriver window(String nameOrHandle) {
		return _application;
	}	
	
}
