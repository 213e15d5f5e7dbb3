/*
 * Specializes the shared mobile element for native controls: its tag name is the control's class
 * property, whether it is displayed comes from its visibility property, and some attributes fall
 * back to other sources when the inherited lookup returns null.
 */
package com.zalvavel.selenium.nativeapp;

import com.zalvavel.selenium.MobileElement;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.util.HttpClientCollector;

/**
 * Provides implementation for mobile native element
 */
public class MobileNativeElement extends MobileElement {
	
	MobileNativeElement(HttpClientCollector clients, MobileNativeApplication application, ByMobile by) {
		super(clients, application, by);
	}

	@Override
	public String getTagName() {
		String tagName = getControlProperty("class");
		return tagName;
	}
	
	@Override
	public boolean isDisplayed() {
		Boolean visible = getBooleanControlProperty("visibility");

		// A missing visibility value counts as not displayed
		boolean displayed = false;
		if (visible != null) {
			displayed = visible.booleanValue();
		}
		
		return displayed;
	}
	
	@Override
	public String getAttribute(String attr) {
		String value = super.getAttribute(attr);
		
        // Fallbacks apply only when the base lookup found nothing: name falls back to the element
        // text and className to the class attribute; any other missing attribute stays null.
        if (value == null) {
            switch (attr) {
	            case "name":
	                value = getText();
	                break;
	            case "className":
	                value = super.getAttribute("class");
	                break;
            }
        }
        
        return value;
	}
	
	@Override
	public String toString() {
		return "Mobile native element by " + _by;
	}
	
}
