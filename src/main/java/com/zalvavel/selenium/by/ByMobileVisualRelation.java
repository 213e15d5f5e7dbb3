package com.zalvavel.selenium.by;

import org.openqa.selenium.By;

public class ByMobileVisualRelation extends ByMobile {
	
	/**
	 * The reference is kept as given and may be any By. Only the target is limited to mobile or
	 * link text locators.
	 */
	By _referenceElement;
	By _targetElement;	

	ByMobileVisualRelation(By referenceElement, By targetElement)
	{
		_referenceElement = referenceElement;
		updateTargetElement(targetElement);
	}
	
	// Accepts mobile locators as is; a selenium link text locator is converted to a mobile link text locator.
	private void updateTargetElement(By targetElement) 
	{
		if (targetElement instanceof ByMobile)
		{
			_targetElement = targetElement;
		}
		else if (targetElement instanceof ByLinkText)
		{
			// Selenium's link text locator gives its text only through toString. Everything after
			// the first ": " is kept, so "By.linkText: Sign in" yields "Sign in".
			String text = targetElement.toString();
			int index = text.indexOf(": ");
    		if (index == -1)
    		{
    			throw new RuntimeException("Failed to extract text from " + targetElement);
    		}
    		text = text.substring(index + 2);
    		_targetElement = ByMobile.linkText(text);
		}
		else
		{
			throw new RuntimeException("Finding target element with visual relation and by " + targetElement + " is not supported");
		}
	}
	
	@Override
	String getType() {
		return "visual";
	}
	
	@Override
	String getControlType() {
		return "visual";
	}

	@Override
	String getValue() {
		// The value is empty. The reference and target are read through their own getters instead.
		return "";
	}

	/**
	 * @return the reference element to found visual relative to it.
	 */
	public By getReferenceElement() {
		return _referenceElement;
	}

	/**
	 * @return the target element to found visual relative to reference element.
	 */
	public By getTargetElement() {
		return _targetElement;
	}

	@Override
	public String toString() 
	{
		return "By.visualRelation: " + this._referenceElement + ", " + this._targetElement;
	}
}
