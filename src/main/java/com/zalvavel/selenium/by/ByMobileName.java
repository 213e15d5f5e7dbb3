package com.zalvavel.selenium.by;

/**
 * 
 *         This class serves as a locator for a given name of mobile object. 
 *         The semantic behavior of this class is undefined.
 * 
 */
public class ByMobileName extends ByMobile {

	/**
	 * Type and control type are both "name". The value is stored as given, with no check for null
	 * or empty.
	 */
	private String _name;
	
	ByMobileName(String name)
	{
		_name = name;
	}

	@Override
	String getType() {
		return "name";
	}
	
	@Override
	String getControlType() {
		return "name";
	}

	@Override
	String getValue() {
		return _name;
	}

	@Override
	public String toString() {
		return "By.name: " + _name;
	}
}
