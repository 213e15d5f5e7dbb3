package com.zalvavel.selenium;

import org.openqa.selenium.Point;
import org.openqa.selenium.interactions.internal.Coordinates;

/**
 * Coordinates of a single point on the device screen. The device screen is the page and the
 * view port at once, so every form of the coordinates gives the same point.
 */
public class MobileCoordinates implements Coordinates
{
	private Point _point;
	
	public MobileCoordinates(Point point)
	{
		_point = point;
	}
	
	@Override
	public Point onScreen()
	{
		return _point;
	}
	
	@Override
	public Point inViewPort()
	{
		return _point;
	}
	
	@Override
	public Point onPage()
	{
		return _point;
	}
	
	/**
	 * There is no element handle behind these coordinates, so the point itself is returned.
	 */
	@Override
	public Object getAuxiliary()
	{
		return _point;
	}
}
