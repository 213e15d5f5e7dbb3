/*
 * Sets, resets and reads the device's location with "location set/reset/get" commands on the
 * device's execution. It converts between Selenium's `Location` and `MobileCoordinatesLocation`.
 * Command failures are rethrown as `RuntimeException` naming the device, and responses are
 * interpreted by the device.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.api.IMobileLocations;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.Map;

import org.openqa.selenium.html5.Location;

public class MobileLocations extends MobileEntity implements IMobileLocations
{
	private MobileDevice _device;
	
	MobileLocations(HttpClientCollector clients, MobileDevice device)
	{
		super(clients);
		_device = device;
	}
	
	public void setLocation(MobileLocation location)
	{
		Map<String, String> params = _device.getDeviceCommandParameters();
		// The location object adds its own parameters to the device parameters before the command
		// is sent.
		location.addCommandParameters(params);
		
		try
		{
			executeCommand(_device.getExecutionId(), "location", "set", params);
		}
		catch(HttpClientException ex)
		{
			throw new RuntimeException("Failed to set location " + location + " for device " + _device, ex);
		}
	}
	
	public void setLocation(Location location)
	{
		// Only latitude and longitude are carried over; the Selenium location's altitude is not
		// used.
		MobileLocation mobileLocation = new MobileCoordinatesLocation(location.getLatitude(), location.getLongitude());
		setLocation(mobileLocation);
	}

	public void resetLocation()
	{
		Map<String, String> params = _device.getDeviceCommandParameters();
		
		try
		{
			executeCommand(_device.getExecutionId(), "location", "reset", params);
		}
		catch(HttpClientException ex)
		{
			throw new RuntimeException("Failed to reset location for device " + _device, ex);
		}
	}
	
	public MobileCoordinatesLocation getLocation()
	{
		Map<String, String> params = _device.getDeviceCommandParameters();
		
		try
		{
			String coordinates = executeCommand(_device.getExecutionId(), "location", "get", params);
			
			// The command's return string is parsed by the `MobileCoordinatesLocation`
			// constructor.
			MobileCoordinatesLocation location = new MobileCoordinatesLocation(coordinates);
			return location;
		}
		catch(HttpClientException ex)
		{
			throw new RuntimeException("Failed to get location for device " + _device, ex);
		}
	}
	
	public Location location()
	{
		MobileCoordinatesLocation mobileLocation = getLocation();
		// Altitude is always reported as 0, because only latitude and longitude come back from the
		// device.
		Location location = new Location(mobileLocation.getLatitude(), mobileLocation.getLongitude(), 0);
		return location;
	}
	
	@Override
	protected String processResponse(String fullCommandName, Map<String, String> responseValues) throws HttpClientException
	{
		return _device.processResponse(fullCommandName, responseValues);
	}
}
