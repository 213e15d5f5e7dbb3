package com.zalvavel.selenium;

/**
 * A point on the device screen in absolute pixels. Its string form "x,y" is the value of the
 * location, start and end parameters of the touch commands.
 */
public class MobilePoint
{
	private Integer _x;
	private Integer _y;
	
	public MobilePoint(int x, int y)
	{
		_x = x;
		_y = y;
	}
	
	public Integer getXValue()
	{
		return _x;
	}
	
	public Integer getYValue()
	{
		return _y;
	}
	
	@Override
	public String toString()
	{
		return _x + "," + _y;
	}
}
