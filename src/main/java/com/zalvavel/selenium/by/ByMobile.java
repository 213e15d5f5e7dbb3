package com.zalvavel.selenium.by;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebElement;

/**
 * Base for mobile locators. Each subclass supplies a type, a control type and a native value
 * through package-private getters.
 */
public abstract class ByMobile extends By
{
	@Override
	public List<WebElement> findElements(SearchContext context)
	{
		// Hands this locator back to the search context, so the context decides how the mobile
		// locator is resolved.
		return context.findElements(this);
	}

	public static ByMobileClass className(String className)
	{
		return new ByMobileClass(className);
	}
	
	public static ByMobileId id(String id) 
	{
		return new ByMobileId(id);
	}
	
	public static ByMobileAccessibilityId accessibilityId(String accessibilityId)
	{
		return new ByMobileAccessibilityId(accessibilityId);
	}
	
	public static ByMobileUIAutomator uiAutomator(String expression)
	{
		return new ByMobileUIAutomator(expression);
	}
	
	public static ByMobileName name(String name) 
	{
		return new ByMobileName(name);
	}
	
	public static ByMobileText linkText(String text) 
	{
		return new ByMobileText(text);
	}

	public static ByMobilePartialText partialLinkText(String text) 
	{
		return new ByMobilePartialText(text);
	}

	public static ByMobileTagName tagName(String tagName) 
	{
		return new ByMobileTagName(tagName);
	}

	public static ByMobileXPath xpath(String xpath) 
	{
		return new ByMobileXPath(xpath);
	}
	
	public static ByMobileCssSelector cssSelector(String cssSelector)
	{
		return new ByMobileCssSelector(cssSelector);
	}
	
	public static ByMobileImage image(String imageKey)
	{
		return new ByMobileImage(imageKey);
	}
	
    public static ByMobileVisualRelation visualRelation(By referenceElement, By targetElement)
    {
    	return new ByMobileVisualRelation(referenceElement, targetElement);
    }

	// Creates By to use in this automation tool after getting result of expression from find command.
	// By default the result is treated as an xpath expression.
	public ByMobile createByForFindResult(String element) 
	{
		// Css selector and UI automator locators override this so that their find results keep
		// their own syntax.
		return ByMobile.xpath(element);
	}

	/**
	 * Image locators return null here, so readers of the type must handle null.
	 */
	abstract String getType(); // The type of the object.

	abstract String getControlType(); // The control type of the By object.

	abstract String getValue(); // The native locator value of the object
}
