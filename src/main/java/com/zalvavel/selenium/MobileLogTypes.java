/*
 * `getDisplayName` returns the constant name in lower case, so `DEVICE` gives "device".
 */
package com.zalvavel.selenium;

/**
 * Known log types
 */
public enum MobileLogTypes
{
	DEVICE;
	
	public String getDisplayName()
	{
		return toString().toLowerCase();
	}
}
