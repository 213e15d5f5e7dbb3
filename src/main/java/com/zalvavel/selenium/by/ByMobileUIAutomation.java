package com.zalvavel.selenium.by;

/**
 *         This class serves as a locator for a given ui automation as string. 
 *         The semantic behavior of this class is undefined.
 * 
 */
public class ByMobileUIAutomation extends ByMobile 
{
	/**
	 * ByMobile has no factory method for this class, unlike ByMobileUIAutomator. Its constructor
	 * is package-private.
	 */
	private String _uiAutomation;
	
	ByMobileUIAutomation(String uiAutomation)
	{
		_uiAutomation = uiAutomation;
	}

	@Override
	String getType() {
		return "uiAutomation";
	}

	@Override
	String getControlType() {
		return "uiAutomation";
	}

	@Override
	String getValue() {
		return _uiAutomation;
	}

	@Override
	public String toString() {
		return "By.uiAutomation: " + _uiAutomation;
	}
}
