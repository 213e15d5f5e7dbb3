package com.zalvavel.selenium.by;

/**
 * 
 *         This class serves as a locator for a given text. 
 *         The semantic behavior of this class is undefined.
 * 
 */
public class ByMobileText extends ByMobile {

	private String _text;
	
	ByMobileText(String text)
	{
		_text = text;
	}

	@Override
	String getType() {
		return "linkText";
	}

	@Override
	String getControlType() {
		// The control type is "label" while the type stays "linkText", so these two getters are
		// not interchangeable.
		return "label";
	}

	@Override
	String getValue() {
		return _text;
	}

	@Override
	public String toString() {
		return "By.linkText: " + _text;
	}
}
