package com.zalvavel.selenium.api;

import com.zalvavel.selenium.options.MobileKeyboardDisplayMode;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Keyboard;
import org.openqa.selenium.interactions.internal.Coordinates;

/**
 * The Selenium keyboard of a device, with secured typing, key sequences, the trackball and the
 * keyboard display mode.
 */
public interface IMobileKeyboard extends Keyboard
{
	void sendSecuredKeys(CharSequence... keys);

	/**
	 * The element must be an IMobileElement.
	 */
	void sendSecuredKeys(WebElement webElement, CharSequence... keys);

	void pressKey(String keySequence);

	/**
	 * A null keypad sends none.
	 */
	void pressKey(String keySequence, String keypad);

	void trackballRoll(Coordinates coordinates);

	void updateDisplayMode();

	void updateDisplayMode(MobileKeyboardDisplayMode mode);
}
