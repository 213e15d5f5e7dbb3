/*
 * Locator holding a UI Automator expression, reported as "uiAutomator" for both its type and its
 * control type.
 */
package com.zalvavel.selenium.by;

public class ByMobileUIAutomator extends ByMobile {
	
	private String _uiAutomator;

    ByMobileUIAutomator(String expression)
    {
    	_uiAutomator = expression;
    }
	
	@Override
	String getType() {
		return "uiAutomator";
	}
	
	@Override
	String getControlType() {
		return "uiAutomator";
	}

	@Override
	String getValue() {
		return _uiAutomator;
	}

	@Override
	public String toString() {
		return "By.uiAutomator: " + _uiAutomator;
	}
	
	/**
	 * Find results are rebuilt as UI Automator locators instead of with the inherited xpath
	 * default.
	 */
	@Override
	public ByMobile createByForFindResult(String element)
	{
		return ByMobile.uiAutomator(element);
	}
}
