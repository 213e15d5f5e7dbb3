package com.zalvavel.selenium;

import java.util.Map;

/**
 * A location given by latitude and longitude. It is sent in, and read back from, the device as
 * "latitude,longitude", e.g. "32.08,34.78".
 */
public class MobileCoordinatesLocation extends MobileLocation
{
	private static final String COORDINATES_SEP = ",";
	
	private double _latitude;
	private double _longitude;
	
	public MobileCoordinatesLocation(double latitude, double longitude)
	{
		_latitude = latitude;
		_longitude = longitude;
	}
	
	/**
	 * Parses the coordinates string the device returns, "latitude,longitude".
	 */
	public MobileCoordinatesLocation(String coordinates)
	{
		String[] values = coordinates == null ? new String[0] : coordinates.split(COORDINATES_SEP);
		if (values.length != 2)
		{
			throw new RuntimeException("Failed to parse location coordinates " + coordinates);
		}
		
		try
		{
			_latitude = Double.parseDouble(values[0].trim());
			_longitude = Double.parseDouble(values[1].trim());
		}
		catch (NumberFormatException ex)
		{
			throw new RuntimeException("Failed to parse location coordinates " + coordinates, ex);
		}
	}
	
	public double getLatitude()
	{
		return _latitude;
	}
	
	public double getLongitude()
	{
		return _longitude;
	}
	
	@Override
	void addCommandParameters(Map<String, String> params)
	{
		params.put("coordinates", toString());
	}
	
	@Override
	public String toString()
	{
		return _latitude + COORDINATES_SEP + _longitude;
	}
}
