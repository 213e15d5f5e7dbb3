/*
 * Locator holding an xpath expression. Its type is "xpath" but its control type is "controlId",
 * and find results already use the inherited xpath default.
 */
package com.zalvavel.selenium.by;

public class ByMobileXPath extends ByMobile {

	private String _xPath;

	@Override
	String getType() {
		return "xpath";
	}

	@Override
	String getControlType() {
		return "controlId";
	}

	@Override
	String getValue() {
		return _xPath;
	}

	ByMobileXPath(String xPath) {
		super();
		this._xPath = xPath;
	}

	@Override
	public String toString() {
		return "By.xpath: " + _xPath;
	}
}
