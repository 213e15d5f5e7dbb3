package com.zalvavel.selenium;

import org.openqa.selenium.WebDriver;

/**
 * Native applications have no documents or windows, so defaultContent and window return the
 * application unchanged.
 */
public class MobileNativeTargetLocator extends MobileTargetLocator
{
	private MobileNativeApplication _application;
	
	public MobileNativeTargetLocator(MobileNativeApplication application) 
	{
		_application = application;
	}

	/**{@inheritDoc}
	 * @return WebDriver instance of the current application. 
	 */
	public WebDriver defaultContent() 
	{
		return _application;
	}

	/**{@inheritDoc}
	 * <b>no support for windows in a MobileNativeApplication.</b>
	 * @return - The current driver instance
	 */
	public WebDriver window(String nameOrHandle) 
	{
	    return _application;
	}		
}
