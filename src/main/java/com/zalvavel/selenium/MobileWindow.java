/*
 * Reports a device window whose position is fixed at the origin and whose size comes from the
 * device's resolution properties. maximize, setPosition and setSize do nothing.
 */
package com.zalvavel.selenium;

import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.options.MobileDeviceProperty;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;

/**
 * Window implementation for mobile devices.
 * Apart from the size, this implementation is empty on purpose to avoid accessing non-existing functionality on mobile devices
 */
public class MobileWindow implements WebDriver.Window {
	private IMobileDevice _device;

	public MobileWindow(IMobileDevice device) {
		_device = device;
	}

	/**
	 * Always (0, 0).
	 */
	@Override
	public Point getPosition() {
		Point point = new Point(0, 0);
		return point;
	}

	@Override
	public Dimension getSize() {
		// Properties "1080" and "1920" give Dimension(1080, 1920); width is read and checked
		// before height.
		String resolutionWidth = _device.getProperty(MobileDeviceProperty.RESOLUTION_WIDTH);
		int width = getResolutionValue(resolutionWidth, "width");
		String resolutionHeight = _device.getProperty(MobileDeviceProperty.RESOLUTION_HEIGHT);
		int height = getResolutionValue(resolutionHeight, "height");
		Dimension dimension = new Dimension(width, height);
		return dimension;
	}

	/**
	 * A missing or non-numeric value makes Integer.valueOf throw NumberFormatException. This is
	 * rethrown as a RuntimeException naming the dimension and the raw value, without the original
	 * exception as its cause.
	 */
	private int getResolutionValue(String resolutionStrValue, String name) {
		try {
			int value = Integer.valueOf(resolutionStrValue);
			return value;
		} catch (NumberFormatException ex) {
			throw new RuntimeException("Failed to convert " + name + " value: " + resolutionStrValue + " to integer");
		}
	}

	/**
	 * maximize, setPosition and setSize return without any device command.
	 */
	@Override
	public void maximize() {
	}

	@Override
	public void setPosition(Point position) {
	}

	@Override
	public void setSize(Dimension size) {
	}
}
