/*
 * Locator holding a CSS selector, which it reports as "cssSelector" for both its type and its
 * control type.
 */
package com.zalvavel.selenium.by;

/**
 * 
 *         This class serves as a locator for a given css selector. 
 */
public class ByMobileCssSelector extends ByMobile {

	private String _cssSelector;

	@Override
	String getType() {
		return "cssSelector";
	}

	@Override
	String getControlType() {
		return "cssSelector";
	}

	@Override
	String getValue() {
		return _cssSelector;
	}

	ByMobileCssSelector(String cssSelector) {
		super();
		_cssSelector = cssSelector;
	}

	@Override
	public String toString() {
		return "By.cssSelector: " + _cssSelector;
	}

	/**
	 * Overrides ByMobile's xpath default, so an expression returned by a find command is wrapped
	 * again as a CSS selector locator.
	 */
	@Override
	public ByMobile createByForFindResult(String element) {
		return ByMobile.cssSelector(element);
	}
}
