package com.zalvavel.selenium;

import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.by.ByMobileXPath;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class MobileDOMTargetLocator extends MobileTargetLocator
{
	private MobileDOMApplication _application;
	
	public MobileDOMTargetLocator(MobileDOMApplication application) 
	{
		_application = application;
	}

	/**Select the main document of the window or frames page.
	 * @return - The current driver instance.
	 */	
	public WebDriver defaultContent() 
	{
		return _application.defaultContent();
	}

	/** Switches to a frame with the specified index of the window or frames page.
	 * when switching occurs, all commands interact with the specified frame until there is a notice of a new frame selection.
	 * @param index - The member of the items in the current selection of frames. 
	 * The first item in the selection is specified by 0 and the last item  by n - 1.
	 * @return - The current driver instance
	 */
	@Override
	public WebDriver frame(int index) 
	{
		// The XPath position is 1-based over frames and iframes in document order. frame(1)
		// becomes "(//frame | //iframe)[2]", the second frame.
		String xPath = "(//frame | //iframe)" + "[" + (index + 1) + "]"; 
		ByMobileXPath by = ByMobile.xpath(xPath);
		return _application.frameImpl(by);
	}

	/**Switches to a frame with the specified name or id of the window or frames page..
	 * when switching occurs, all commands interact with the specified frame until there is a notice of a new frame selection.
	 * @param nameOrId - The frame name or id.
	 * @return - The current driver instance.
	 */
	@Override
	public WebDriver frame(String nameOrId) 
	{
		// A frame or iframe matches when either its name or its id equals the value. frame("main")
		// matches elements with @name="main" or @id="main".
		String attributeCondition = "[@name=\"" + nameOrId + "\"" + 
        	" or @id=\"" + nameOrId + "\"]";
        String xPath = "(//frame" + attributeCondition + " | //iframe" +  attributeCondition + ")";
		ByMobileXPath by = ByMobile.xpath(xPath);
		return _application.frameImpl(by);
	}	
	
	/**Switches to an existing web element as a frame.
	 * @param frameElement - The frame represents the web element.
	 * @return - The current driver instance.
	 */
	@Override
	public WebDriver frame(WebElement frameElement) 
	{
		// The element must come from a MobileDOMApplication, otherwise the cast throws
		// ClassCastException. Its locator is reused, so the frame is looked up again on the
		// device.
		ByMobile by = ((MobileDOMElement)frameElement)._by;
		return _application.frameImpl(by);
	}
	
	/**Switches to the parent frame of the current frame.
	 * @return - The current driver instance.
	 */	
	@Override
	public WebDriver parentFrame()
	{
		return _application.parentFrame();
	}

	
	/** no support for windows
	 * Returns the current application regardless of the given name or handle.
	 */
	public WebDriver window(String nameOrHandle) 
	{
		// The argument is ignored and the same application is always returned.
		return _application;
	}		
}
