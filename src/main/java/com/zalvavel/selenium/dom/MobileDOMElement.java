/*
 * Adapts a WebDriver element to a mobile DOM page, answering state queries from control properties
 * read through the inherited helpers and limiting tag-name and CSS searches to descendants of this
 * element. Each single-element lookup runs its plural search and hands the list to
 * getSingleElement, so both forms share one path. Submit does not use this element: it searches
 * the whole application for a submit control and otherwise presses ENTER.
 */
package com.zalvavel.selenium.dom;

import com.zalvavel.selenium.MobileElement;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;

public class MobileDOMElement extends MobileElement {

	/**
	 * Matches any element in the current application context whose type or name attribute equals
	 * submit.
	 */
	private static final String SUBMIT_XPATH = "//*[@type='submit' or @name='submit']";
	
	MobileDOMElement(HttpClientCollector clients, MobileDOMApplication application, ByMobile by) {
		super(clients, application, by);
	}
	
	@Override
	public String getTagName() {
		String name = getControlProperty("htmlTag");
		return name;
	}
	
	@Override
	public boolean isEnabled() {
		// disabled and readonly are checked in turn; a null value means the property was not
		// reported and counts as not set, so the element is enabled unless either one is true.
		Boolean disabledValue = getBooleanControlProperty("disabled");
		if (disabledValue != null && disabledValue) {
			return false;
		}

		Boolean readonlyValue = getBooleanControlProperty("readonly");
		if (readonlyValue != null && readonlyValue) {
			return false;
		}

		return true;
	}
	
	@Override
	public void submit() {
		List<WebElement> submitElements = _application.findElements(By.xpath(SUBMIT_XPATH));
		// Clicks only when exactly one candidate exists; with none, or with several (for example
		// two forms with their own submit buttons), it presses ENTER instead of picking one.
		if (submitElements.size() == 1) {
			// Click on a submit button, if exists
			WebElement submitElement = submitElements.get(0);
			submitElement.click();
		} else {
			// Send an ENTER key to current context
			_application.getDevice().getKeyboard().pressKey(Keys.ENTER);
		}
	}
	
	@Override
	public boolean isDisplayed() {
		Boolean displayed = getBooleanControlProperty("displayed");
		// A missing value is an error here, whereas the native element treats a missing visibility
		// as not displayed.
		if (displayed == null) {
			throw new RuntimeException("Failed to check whether the element is displayed");
		}
		
		return displayed;
	}

	@Override
	public boolean isSelected() {
		Boolean selected = getBooleanControlProperty("selected");
		if (selected == null) {
			throw new RuntimeException("Failed to check whether the element is selected");
		}
		
		return selected;
	}
	
	@Override
	public WebElement findElementByTagName(String tagName) {
		List<WebElement> webElements = findElementsByTagName(tagName);
		WebElement webElement = getSingleElement(webElements, "tag name", tagName);
		return webElement;
	}
	
	@Override
	public List<WebElement> findElementsByTagName(String tagName) {
		// Passing _by as the parent locator limits the search to descendants of this element
		// rather than the whole page.
		List<WebElement> webElements = findElementsImpl(ByMobile.tagName(tagName), _by);
		return webElements;
	}

	@Override
	public WebElement findElementByCssSelector(String cssSelector) {
		List<WebElement> webElements = findElementsByCssSelector(cssSelector);
		WebElement webElement = getSingleElement(webElements, "css selector", cssSelector);
		return webElement;
	}
	
	@Override
	public List<WebElement> findElementsByCssSelector(String cssSelector) {
		List<WebElement> webElements = findElementsImpl(ByMobile.cssSelector(cssSelector), _by);
		return webElements;
	}

	@Override
	public String toString() {
		return "Mobile DOM element by " + _by;
	}
}
