package com.zalvavel.selenium;

/**
 * Wifi, data and airplane mode settings of a device. A null setting is left as it is on set,
 * and stands for a value the device did not report on get.
 */
public class MobileNetworkSettings
{
	private Boolean _wifi;
	private Boolean _data;
	private Boolean _airplaneMode;
	
	public MobileNetworkSettings(Boolean wifi, Boolean data, Boolean airplaneMode)
	{
		_wifi = wifi;
		_data = data;
		_airplaneMode = airplaneMode;
	}
	
	public Boolean getWifi()
	{
		return _wifi;
	}
	
	public Boolean getData()
	{
		return _data;
	}
	
	public Boolean getAirplaneMode()
	{
		return _airplaneMode;
	}
	
	@Override
	public String toString()
	{
		return "wifi=" + _wifi + ",data=" + _data + ",airplanemode=" + _airplaneMode;
	}
}
