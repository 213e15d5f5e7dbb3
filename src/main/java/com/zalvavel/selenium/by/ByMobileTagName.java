/*
 * Locator holding a tag name, reported as "tagName" for both type and control type. Find results
 * are rebuilt with the inherited xpath default.
 */
package com.zalvavel.selenium.by;

public class ByMobileTagName extends ByMobile {

	private String _tagName;

	@Override
	String getType() {
		return "tagName";
	}

	@Override
	String getControlType() {
		return "tagName";
	}

	@Override
	String getValue() {
		return _tagName;
	}

	/**
	 * Constructor
	 * 
	 * @param tag
	 *            tag name
	 */
	ByMobileTagName(String tag) 
	{
		_tagName = tag;
	}

	@Override
	public String toString() {
		return "By.tagName: " + _tagName;
	}
}
