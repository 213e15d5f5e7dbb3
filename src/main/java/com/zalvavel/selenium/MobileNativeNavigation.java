package com.zalvavel.selenium;

import com.zalvavel.selenium.util.HttpClientCollector;

public class MobileNativeNavigation extends MobileNavigation {

	MobileNativeNavigation(
			HttpClientCollector clients, MobileNativeApplication application) 
	{
		super(clients, application);
	}

	/**
	 * Presses the BACK key of the device.
	 */
	public void back() 
	{
		// Back is a device BACK key press, not a server navigate command. Forward and refresh
		// throw UnsupportedOperationException.
		_application.getDevice().getKeyboard().pressKey("BACK");
	}

	/** {@inheritDoc}
	  *
	  * The method is not supported for a native application.<br/>
	  */
	public void forward() 
	{
		throw new UnsupportedOperationException("Forward navigation is not supported.");
	}

	/** {@inheritDoc}
	  *
	  * The method is not supported for a native application.<br/>
	  */
	public void refresh() 
	{
		throw new UnsupportedOperationException("Refresh navigation is not supported.");
	}
}
