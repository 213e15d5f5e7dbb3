package com.zalvavel.selenium.by;

/**
 * 
 *         This class serves as a locator for a given text. 
 *         The semantic behavior of this class is undefined.
 * 
 */
public class ByMobilePartialText extends ByMobile {

	private String _text;
	
	ByMobilePartialText(String text)
	{
		_text = text;
	}

	@Override
	String getType() {
		// Type and control type are both "partialLinkText". ByMobileText uses "label" as its
		// control type instead.
		return "partialLinkText";
	}
	
	@Override
	String getControlType() {
		return "partialLinkText";
	}

	@Override
	String getValue() {
		return _text;
	}

	@Override
	public String toString() {
		return "By.partialLinkText: " + _text;
	}
}
