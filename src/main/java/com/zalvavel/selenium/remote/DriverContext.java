/*
 * Maps driver context names to constants; toString gives the name string, such as NATIVE_APP for
 * NATIVE, not the constant name.
 */
package com.zalvavel.selenium.remote;

public enum DriverContext 
{
	
	WEBVIEW("WEBVIEW"),
	NATIVE("NATIVE_APP"),
	VISUAL("VISUAL")
	;
	
	private DriverContext(String name)
	{
		_name = name;
	}
	
	@Override
	public String toString()
	{
		return _name;
	}
	
	/**
	 * Prefix match in declaration order, so NATIVE resolves to NATIVE_APP; a null or unmatched
	 * name throws IllegalArgumentException.
	 */
	public static DriverContext toEnum(String name)
	{
		if(name != null)
		{
			for(DriverContext context : values())
			{
				if(context.toString().startsWith(name))
				{
					return context;
				}
			}
		}
		
		throw new IllegalArgumentException("No DriverContext with name " + name + " found");
	}

	String _name;
	
}
