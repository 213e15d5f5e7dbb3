package com.zalvavel.selenium.by;

/**
 * Gives classes outside this package access to the package-private parts of a locator.
 */
public class ByMobileUtils
{
	public static String getType(ByMobile by)
	{
		return by.getType();
	}
	
	public static String getValue(ByMobile by)
	{
		return by.getValue();
	}
	
	/**
	 * The native type is the locator's control type, e.g. "label" for a link text locator.
	 */
	public static String getNativeType(ByMobile by)
	{
		return by.getControlType();
	}
}
