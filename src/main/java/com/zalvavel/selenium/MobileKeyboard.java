/*
 * Drives the device keyboard and trackball by sending "typetext", "presskey", "trackball roll" and
 * "keyboard display" commands on the device's execution. Each call wraps an `HttpClientException`
 * in a `RuntimeException` that names the device. Plain and secured typing share one path, and the
 * `secured` flag decides how the text parameter is added. The response of each command is read by
 * the device.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.api.IMobileElement;
import com.zalvavel.selenium.api.IMobileKeyboard;
import com.zalvavel.selenium.options.MobileKeyboardDisplayMode;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.options.touch.MobileTouchOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.internal.Coordinates;

public class MobileKeyboard extends MobileEntity implements IMobileKeyboard 
{
	private MobileDevice _device;
	
	MobileKeyboard(HttpClientCollector clients, MobileDevice device)
	{
		super(clients);
		_device = device;
	}
	
	public void releaseKey(CharSequence keys) 
	{
		// Always throws; releasing keys has no device command here.
		throw new UnsupportedOperationException("Release keys is not supported.");
	}
	
	public void sendKeys(CharSequence... keys) 
	{
		sendKeys(false, keys);
	}

	@Override
	public void sendSecuredKeys(CharSequence... keys)
	{
		sendKeys(true, keys);
	}
	
	/**
	 * Sends one "typetext" command per sequence element, in order. A failure stops the loop, so
	 * later elements are not typed. `addTextParameter` receives both the normal and the secured
	 * map along with the flag and places the text accordingly.
	 */
	private void sendKeys(boolean secured, CharSequence... keys) 
	{
		for (CharSequence key : keys)
		{
			String text = key.toString();
			try
			{
				Map<String, String> params = _device.getDeviceCommandParameters();
				Map<String, String> securedParams = new HashMap<String, String>();
				MobileOptionsUtils.addTextParameter(params, securedParams, secured, "text", text);
				executeCommand(_device.getExecutionId(), "typetext", null, params, securedParams);
			}
			catch(HttpClientException ex)
			{
				// For secured typing, the message shows "secured text" instead of the typed value.
				throw new RuntimeException("Failed to type " + (secured ? "secured text" : text) + " on device " + _device, ex);
			}
		}
	}
	
	@Override
	public void sendSecuredKeys(WebElement webElement, CharSequence... keys)
	{
		// Secured keys are delegated to the element itself. A null or non-mobile element fails the
		// `instanceof` check and throws.
		if (webElement instanceof IMobileElement)
		{
			IMobileElement mobileElement = (IMobileElement) webElement;
			mobileElement.sendSecuredKeys(keys);
		}
		else
		{
			throw new RuntimeException("Can't send secured keys for non mobile element");
		}
	}
	
	public void pressKey(CharSequence charSequence) 
	{
		String keySequence = charSequence.toString();
		// A Selenium `Keys` constant is sent by its enum name, for example `Keys.ENTER` becomes
		// "ENTER". Any other sequence is sent as its `toString`.
		if (charSequence instanceof Keys)
		{
			Keys keys = (Keys) charSequence;
			keySequence = keys.name();
		}
		
		pressKey(keySequence, null);
	}
	
	@Override
	public void pressKey(String keySequence)
	{
		pressKey(keySequence, null);
	}
	
	@Override
	public void pressKey(String keySequence, String keypad)
	{
		try
		{
			Map<String, String> params = _device.getDeviceCommandParameters();
			MobileOptionsUtils.addStringCommandParameter("keySequence", keySequence, params);
			// The keypad parameter is added only when one is given.
			if (keypad != null)
			{
				MobileOptionsUtils.addStringCommandParameter("keypad", keypad, params);
			}
			
			executeCommand(_device.getExecutionId(), "presskey", null, params);
		}
		catch(HttpClientException ex)
		{
			throw new RuntimeException("Failed to press key sequence " + keySequence + " on device " + _device, ex);
		}
	}
	
	@Override
	public void trackballRoll(Coordinates coordinates)
	{
		try
		{
			Map<String, String> params = _device.getDeviceCommandParameters();
			// The coordinates are turned into a `MobilePoint`, and its string form becomes the
			// "distance" parameter.
			MobilePoint point = MobileTouchOptionsUtils.getMobilePoint(coordinates);
			MobileOptionsUtils.addStringCommandParameter("distance", point.toString(), params);
			executeCommand(_device.getExecutionId(), "trackball", "roll", params);
		}
		catch(HttpClientException ex)
		{
			throw new RuntimeException("Failed to perform trackball roll on device " + _device, ex);
		}
	}
	
	@Override
	public void updateDisplayMode()
	{
		// Passes a null mode; what `addMobileKeyboardDisplayMode` adds for null decides the
		// request sent.
		updateDisplayMode(null);
	}
	
	@Override
	public void updateDisplayMode(MobileKeyboardDisplayMode mode)
	{
		try
		{
			Map<String, String> params = _device.getDeviceCommandParameters();
			MobileOptionsUtils.addMobileKeyboardDisplayMode(mode, params);
			executeCommand(_device.getExecutionId(), "keyboard", "display", params);
		}
		catch(HttpClientException ex)
		{
			throw new RuntimeException("Failed to update keyboard display mode on device " + _device, ex);
		}
	}
	
	@Override
	protected String processResponse(String fullCommandName, Map<String, String> responseValues) throws HttpClientException
	{
		return _device.processResponse(fullCommandName, responseValues);
	}
}
