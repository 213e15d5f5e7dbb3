package com.zalvavel.selenium;

import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * Native element; its finds go through the owning application, not this element.
 */
public class MobileNativeElement extends MobileElement
{

	
	MobileNativeElement(HttpClientCollector clients, MobileNativeApplication application, ByMobile by)
	{
		super(clients, application, by);
	}

	/**Finds an element through the owning application.
	 */
	public WebElement findElement(By by)
	{
		return _application.findElement(by);
	}
	
	/**Finds all matching elements through the owning application.
	 */
	public List<WebElement> findElements(By by)
	{
		return _application.findElements(by);
	}
	
	/** {@inheritDoc}
	 * 
	 * <b> not supported</b>	
	 */
	public String getTagName() 
	{
		throw new UnsupportedOperationException("Getting tag name is not supported.");
	}
	
	/**Returns whether this element is displayed.
	 */
	public boolean isDisplayed() 
	{
	    // Reads "visibility". A missing value counts as not displayed rather than throwing.
	    Boolean visible = getBooleanControlProperty("visibility");
	    boolean displayed = (visible != null) ? visible.booleanValue() : false;
	    return displayed;
	}

	  
	@Override
    public String toString() {
       return "Mobile native element by " + _by;
    }
}
