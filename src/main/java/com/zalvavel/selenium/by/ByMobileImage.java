package com.zalvavel.selenium.by;

/**
 * 
 *         This class serves as a locator for a given image key. 
 *         The semantic behavior of this class is undefined.
 * 
 */
public class ByMobileImage extends ByMobile {

	private String _imageKey;
	
	ByMobileImage(String imageKey)
	{
		_imageKey = imageKey;
	}

	@Override
	String getType() {
		// An image key has no type or control type. Both getters return null, and only the value
		// carries the key.
		return null;
	}

	@Override
	String getControlType() {
		return null;
	}

	@Override
	String getValue() {
		return _imageKey;
	}

	@Override
	public String toString() {
		return "By.image: " + _imageKey;
	}
}
