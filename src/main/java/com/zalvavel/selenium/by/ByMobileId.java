package com.zalvavel.selenium.by;

/**
 * Type and control type are both "id". The value is the native id, not an html id.
 */
public class ByMobileId extends ByMobile {

	private String _id;

	/**
	 * @param id The native id of the object. 
	 *            These ids are different from the html ids of a web application.
	 */
	ByMobileId(String id)
	{
		_id = id;
	}
	
	@Override
	String getType() {
		return "id";
	}

	@Override
	String getControlType() {
		return "id";
	}

	@Override
	String getValue() {
		return _id;
	}

	@Override
	public String toString() {
		return "By.id: " + _id;
	}
}
