package com.zalvavel.selenium.api;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.internal.FindsByClassName;
import org.openqa.selenium.internal.FindsByCssSelector;
import org.openqa.selenium.internal.FindsById;
import org.openqa.selenium.internal.FindsByLinkText;
import org.openqa.selenium.internal.FindsByName;
import org.openqa.selenium.internal.FindsByTagName;
import org.openqa.selenium.internal.FindsByXPath;
import org.openqa.selenium.internal.Locatable;

/**
 * An element of any mobile driver. A standard Selenium By searches under it through the FindsBy
 * lookups, and Selenium touch actions locate it through Locatable.
 */
public interface IMobileElement extends WebElement, Locatable, FindsById, FindsByName, FindsByXPath, FindsByLinkText, FindsByClassName, FindsByTagName, FindsByCssSelector
{
	/**
	 * Like sendKeys, but the text travels as a secured parameter and is never logged.
	 */
	void sendSecuredKeys(CharSequence... keysToSend);
}
