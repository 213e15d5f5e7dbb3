/*
 * Target locator for a native app: switching to default content or to any window hands back the
 * one application driver given at construction.
 */
package com.zalvavel.selenium.nativeapp;

import com.zalvavel.selenium.MobileTargetLocator;

import org.openqa.selenium.WebDriver;

public class MobileNativeTargetLocator extends MobileTargetLocator
{
	private MobileNativeApplication _application;
	
	public MobileNativeTargetLocator(MobileNativeApplication application)
	{
		_application = application;
	}

	@Override
	public WebDriver defaultContent()
	{
		return _application;
	}

	@Override
	public WebDriver window(String nameOrHandle)
	{
		// The name or handle is ignored.
		return _application;
	}
}
