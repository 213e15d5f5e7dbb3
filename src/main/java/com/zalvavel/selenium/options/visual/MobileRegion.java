package com.zalvavel.selenium.options.visual;

/**
 * A rectangle on the screen in pixels: its top-left corner and its size.
 */
public class MobileRegion {

	private int _left;
	private int _top;
	private int _width;
	private int _height;

	public MobileRegion(int left, int top, int width, int height) {
		_left = left;
		_top = top;
		_width = width;
		_height = height;
	}

	public int getLeftValue() {
		return _left;
	}

	public int getTopValue() {
		return _top;
	}

	public int getWidthValue() {
		return _width;
	}

	public int getHeightValue() {
		return _height;
	}
}
