/*
 * Base for elements of a mobile application; each element keeps its application and its locator
 * and turns WebElement operations into commands sent under the application's execution id.
 * Property reads, clicks and text entry build parameters from the application's device parameters
 * plus scopes, then choose control-id identification when the application uses control ids and the
 * locator is xpath, element identification otherwise. They then send "info", "click" or "set"
 * respectively. Nested searches go through the application with this element's locator as root.
 * Css, tag name, submit, enabled and selected operations throw UnsupportedOperationException.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.api.IMobileElement;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.by.ByMobileUtils;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.internal.Coordinates;

public abstract class MobileElement extends MobileEntity implements IMobileElement
{
	private static final String  XPATH_BY_TYPE = "xpath";
	protected MobileApplication _application;
	protected ByMobile _by;
	
	protected MobileElement(HttpClientCollector clients, MobileApplication application, ByMobile by)
	{
		super(clients);
		_application = application;
		_by = by;
	}
	
	/**
	 * Returns null when the property is missing. With canBeFloat, "12.6" gives 13; without it,
	 * Integer.valueOf throws NumberFormatException for "12.6".
	 */
	Integer getIntegerControlProperty(String property, boolean canBeFloat)
	{
		Integer value = null;
		String valueStr = getControlProperty(property);
		if (valueStr != null)
		{
			if (canBeFloat)
			{
				float floatValue = Float.valueOf(valueStr);
				value = Math.round(floatValue);
			}
			else
			{
				value = Integer.valueOf(valueStr);
			}				
		}
		
		return value;
	}
	
	/**
	 * Boolean.valueOf yields true only for "true" in any letter case; any other non-null text
	 * gives false.
	 */
	protected Boolean getBooleanControlProperty(String property)
	{
		Boolean value = null;
		String valueStr = getControlProperty(property);
		if (valueStr != null)
		{
			value = Boolean.valueOf(valueStr);
		}
		
		return value;
	}
	
	protected String getExecutionId()
	{
		return _application.getExecutionId();
	}
	
	protected Map<String, String> getDeviceCommandParameters()
	{
		return _application.getDeviceCommandParameters();
	}
	
	@Override
	protected String processResponse(String commandName, Map<String, String> responseValues) throws HttpClientException
	{
		return _application.processResponse(commandName, responseValues);
	}

	public String getAttribute(String attr)
	{
		String value = getControlProperty(attr);
		return value;
	}

	/**
	 * Sends two separate "info" requests, one for x and one for y, rounding float values; the
	 * result is null unless both come back.
	 */
	@Override
	public Point getLocation()
	{
		Point point = null;
		boolean canBeFloat = true;
		Integer x = getIntegerControlProperty("x",  canBeFloat);
		Integer y = getIntegerControlProperty("y",  canBeFloat);
		if (x != null && y != null)
		{
			point = new Point(x, y);
		}			
		
		return point;
	}
	
	/**
	 * Same two-request pattern as getLocation, for width and height.
	 */
	@Override
	public Dimension getSize()
	{
		Dimension dimension = null;
		boolean canBeFloat = true;
		Integer width = getIntegerControlProperty("width", canBeFloat);
		Integer height = getIntegerControlProperty("height", canBeFloat);
		if (height != null && width != null)
		{
			dimension = new Dimension(width, height);
		}			
		
		return dimension;
	}
	
	public String getText()
	{
		String text = getControlProperty("text");
		return text;
	}
	
	/**
	 * getLocation may return null, and that null is passed to MobileCoordinates.
	 */
	public Coordinates getCoordinates()
	{
		Point location = getLocation();
		return new MobileCoordinates(location);
	}
	
	@Override
	public void click()
	{
		try
		{
			// The parameter map is filled in place: scopes first, then the identification chosen
			// by useControlUniqueIds, which also picks the command object.
			Map<String, String> params = getDeviceCommandParameters();		
			_application.addScopesParameters(params);
			String object;
			if (useControlUniqueIds())
			{
				_application.addControlIdentificationParameter(params, _by);
				object = _application.getControlObject();
			}
			else
			{
				_application.addElementIdentificationParameter(params, _by);
				object = _application.getElementObject();
			}
			
			executeCommand(getExecutionId(), object, "click", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to click element", ex);
		}		
	}
	
	public void sendKeys(CharSequence... keysToSend)
	{
		sendKeys(false, keysToSend);
	}
	
	@Override
	public void sendSecuredKeys(CharSequence ... keysToSend)
	{
		sendKeys(true, keysToSend);
	}

	/**
	 * Sends one "set" command per sequence rather than joining them, e.g. sendKeys("ab", "cd")
	 * makes two requests. addTextParameter uses the secured flag to decide how the text is split
	 * between params and securedParams.
	 */
	void sendKeys(boolean secured, CharSequence... keysToSend)
	{
		try
		{
			for (CharSequence key : keysToSend)
			{
				Map<String, String> params = getDeviceCommandParameters();
				_application.addScopesParameters(params);
				Map<String, String> securedParams = new HashMap<String, String>();
				MobileOptionsUtils.addTextParameter(params, securedParams, secured, "text", key.toString());
				String object;
				if (useControlUniqueIds())
				{
					_application.addControlIdentificationParameter(params, _by);
					object = _application.getControlObject();
				}
				else
				{
					_application.addElementIdentificationParameter(params, _by);
					object = _application.getElementObject();
				}
								
				executeCommand(getExecutionId(), object, "set", params, securedParams);
			}
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to send key to element", ex);
		}
	}
	
	protected String getControlProperty(String property)
	{
		String result = null;
		try
		{
			Map<String, String> params = getDeviceCommandParameters();
			_application.addScopesParameters(params);
			params.put("property", property);
			String object;
			if (useControlUniqueIds())
			{
				_application.addControlIdentificationParameter(params, _by);
				object = _application.getControlObject();
			}
			else
			{
				_application.addElementIdentificationParameter(params, _by);
				object = _application.getElementObject();
			}
			
			result = executeCommand(getExecutionId(), object, "info", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to get element property " + property, ex);
		}
		
		return result;
	}

	/**
	 * Control ids apply only when the application enables them and this element's locator is of
	 * type "xpath"; any other locator type uses element identification.
	 */
	boolean useControlUniqueIds()
	{
		return (_application.shouldUseControlIds() && XPATH_BY_TYPE.equals(ByMobileUtils.getType(_by)));
	}
	
	/**
	 * Sends a single "set" with an empty string.
	 */
	public void clear()
	{
		sendKeys("");		
	}
	
	/**
	 * The By searches this element as its context, calling back into the finder methods it
	 * supports.
	 */
	public WebElement findElement(By by)
	{
		return by.findElement(this);		
	}

	/**
	 * ByMobile locators are converted by the application and searched under this element's
	 * locator; any other By does its own search against this element.
	 */
	@Override
	public List<WebElement> findElements(By by)
	{
		if (by instanceof ByMobile)
		{
			ByMobile byMobile = _application.convertToByMobile(by);
			return findElementsImpl(byMobile, _by);
		}
		else
		{
			return by.findElements(this);
		}
	}

	public WebElement findElementById(String using)
	{
		List<WebElement> webElements = findElementsById(using);
		WebElement webElement = getSingleElement(webElements, "id", using);
		return webElement;
	}

	public List<WebElement> findElementsById(String using)
	{
		List<WebElement> webElements = findElementsImpl(ByMobile.id(using), _by);
		return webElements;
	}

	public WebElement findElementByName(String using)
	{
		List<WebElement> webElements = findElementsByName(using);
		WebElement webElement = getSingleElement(webElements, "name", using);
		return webElement;
	}

	public List<WebElement> findElementsByName(String using)
	{
		List<WebElement> webElements = findElementsImpl(ByMobile.name(using), _by);
		return webElements;
	}

	public WebElement findElementByCssSelector(String using)
	{
		throw new UnsupportedOperationException("Find element by css selector is not supported.");
	}

	public List<WebElement> findElementsByCssSelector(String using)
	{
		throw new UnsupportedOperationException("Find elements by css selector is not supported.");
	}

	public WebElement findElementByTagName(String using)
	{
		throw new UnsupportedOperationException("Find element by tag name is not supported.");
	}

	public List<WebElement> findElementsByTagName(String using)
	{
		throw new UnsupportedOperationException("Find elements by tag name is not supported.");
	}

	public WebElement findElementByXPath(String using)
	{
		List<WebElement> webElements = findElementsByXPath(using);
		WebElement webElement = getSingleElement(webElements, "xpath", using);
		return webElement;
	}

	/**
	 * With control ids on, no search is sent: a single element wrapping the xpath is returned,
	 * without this element as root and without checking that it exists.
	 */
	public List<WebElement> findElementsByXPath(String using)
	{
		List<WebElement> webElements;
		if (_application.shouldUseControlIds())
		{
			webElements = new ArrayList<WebElement>(1);
			WebElement element = _application.createWebElement(ByMobile.xpath(using));
			webElements.add(element);
		}
		else
		{
			webElements = findElementsImpl(ByMobile.xpath(using), _by);
		}
		
		return webElements;
	}

	public WebElement findElementByLinkText(String using)
	{
		List<WebElement> webElements = findElementsByLinkText(using);
		WebElement webElement = getSingleElement(webElements, "text", using);
		return webElement;
	}

	public List<WebElement> findElementsByLinkText(String using)
	{
		List<WebElement> webElements = findElementsImpl(ByMobile.linkText(using),  _by);
		return webElements;
	}

	public WebElement findElementByPartialLinkText(String using)
	{
		List<WebElement> webElements = findElementsByPartialLinkText(using);
		WebElement webElement = getSingleElement(webElements, "partial text", using);
		return webElement;
	}

	public List<WebElement> findElementsByPartialLinkText(String using)
	{
		List<WebElement> webElements = findElementsImpl(ByMobile.partialLinkText(using),  _by);
		return webElements;
	}

	public WebElement findElementByClassName(String using)
	{
		List<WebElement> webElements = findElementsByClassName(using);
		WebElement webElement = getSingleElement(webElements, "class name", using);
		return webElement;
	}

	public List<WebElement> findElementsByClassName(String using)
	{
		List<WebElement> webElements = findElementsImpl(ByMobile.className(using),  _by);
		return webElements;
	}

	public String getCssValue(String propertyName)
	{
		throw new UnsupportedOperationException("Getting css value is not supported.");
	}

	public void submit()
	{
		throw new UnsupportedOperationException("Submit operation is not supported.");		
	}
	
	public boolean isEnabled()
	{
		throw new UnsupportedOperationException("Enabled check is not supported.");
	}

	public boolean isSelected()
	{
		throw new UnsupportedOperationException("Selected check is not supported.");
	}
	
	public ByMobile getBy()
	{
		return _by;
	}
	
	protected WebElement getSingleElement(List<WebElement> webElements, String by, String using)
	{
		return _application.getSingleElement(webElements, by, using);
	}
	
	/**
	 * The root argument is this element's locator in every caller here, which scopes the search to
	 * this element.
	 */
	protected List<WebElement> findElementsImpl(ByMobile by, ByMobile root)
	{
		return _application.findElementsImpl(by, root);
	}

	protected String getDeviceId()
	{
		return _application.getDeviceId();
	}
}
