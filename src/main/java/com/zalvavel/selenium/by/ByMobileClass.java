package com.zalvavel.selenium.by;

/**
 *         This class serves as a locator for a given class name. 
 *         The semantic behavior of this class is undefined.
 * 
 */
public class ByMobileClass extends ByMobile {

	/**
	 * The type is "className" but the control type is "class". Keep the two names distinct when
	 * editing.
	 */
	private String _className;

	/**
	 * @param className -- The class name. The class name is like: android.widget.EditText
	 */
	ByMobileClass(String className)
	{
		_className = className;
	}
	
	@Override
	String getType() {
		return "className";
	}
	
	@Override
	String getControlType() {
		return "class";
	}

	@Override
	String getValue() {
		return _className;
	}

	@Override
	public String toString() {
		return "By.className: " + _className;
	}
}
