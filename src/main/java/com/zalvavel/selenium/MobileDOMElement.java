/*
 * Represents an element of a web page on the device. Its state queries read control properties
 * through inherited helpers, while element searches and submit go back through the owning
 * application.
 */
package com.zalvavel.selenium;

import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;

public class MobileDOMElement extends MobileElement
{
	private static final String SUBMIT_XPATH = "//*[@type='submit' or @name='submit']";  
	MobileDOMElement(HttpClientCollector clients, MobileDOMApplication application, ByMobile by)
	{
		super(clients, application, by);
	}

	/**
	 * Only the locator is passed to the application, not this element, so nothing here narrows the
	 * search to this element's subtree.
	 */
	public WebElement findElement(By by)
	{
		return _application.findElement(by);
	}

	public List<WebElement> findElements(By by)
	{
		return _application.findElements(by);
	}

	public String getTagName() 
	{
		String name = getControlProperty("htmlTag");
		return name;
	}

	public boolean isEnabled() 
	{
	  // A null property counts as not set, so the element is enabled unless disabled or readonly
	  // reads true.
	  Boolean disabledValue = getBooleanControlProperty("disabled");
	  if (disabledValue != null && disabledValue.booleanValue()) {
	    return false;
	  } else {
	    Boolean readonlyValue = getBooleanControlProperty("readonly");
	    if (readonlyValue != null && readonlyValue.booleanValue()) {
	      return false;
	    } else {
	      return true;
	    }
	  }
	}
	  
	/** Clicks the single submit element if exactly one exists, otherwise presses ENTER.
	 */
	public void submit() 
	{
	  // Zero matches and several matches both fall back to pressing ENTER, because no single
	  // submit button can be chosen.
	  List<WebElement> submitElements = findElements(By.xpath(SUBMIT_XPATH));
	  if (submitElements.size() == 1) {
	    WebElement submitElement = submitElements.get(0);
	    submitElement.click();
	  } else {
	    _application.getDevice().getKeyboard().pressKey(Keys.ENTER);
	  }
	}
	

	/**Returns whether this element is displayed.
	 */
	public boolean isDisplayed() 
	{
	  // Unlike isEnabled, a missing value here is an error rather than a default.
	  Boolean displayed = getBooleanControlProperty("displayed");
	  if (displayed == null) {
	    throw new RuntimeException("Failed to check whether the element is displayed");
	  } else {
	    return displayed;
	  }
	}

	/** Returns whether this element is selected.
	 */
	public boolean isSelected() 
	{
	    Boolean selected = getBooleanControlProperty("selected");
	    if (selected == null) {
	      throw new RuntimeException("Failed to check whether the element is selected");
	    } else {
	      return selected;
	    }
	  }
	
	@Override
    public String toString() {
       return "Mobile DOM element by " + _by;
    }
}
