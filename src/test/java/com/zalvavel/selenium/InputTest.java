/*
 * Keyboard, touch and generic commands go through one Android device, and each command is expected
 * as one line of the form "command name=value ...". The @Before step finds the device and removes
 * its "input" list, so received() sees only the current test's commands and returns an empty list
 * when none arrived. Other checks show that invalid input throws before anything is sent, and that
 * secured text stays out of request URLs and error messages.
 */
package com.zalvavel.selenium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.api.IMobileKeyboard;
import com.zalvavel.selenium.api.IMobileTouchScreen;
import com.zalvavel.selenium.options.MobileKeyboardDisplayMode;
import com.zalvavel.selenium.options.touch.MobileTouchDragOptions;
import com.zalvavel.selenium.options.touch.MobileTouchOptions;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.Keys;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.internal.Coordinates;

/**
 * Keyboard, touch and generic commands of a device, checked by what the device of the stand-in
 * received (its "input" lines).
 */
public class InputTest extends CloudTestBase {

	/**
	 * Set again before every test by findAndroid.
	 */
	private IMobileDevice _device;

	@Before
	public void findAndroid() {
		_device = findDevice("Android");
		// The key is removed rather than cleared; received() falls back to an empty list through
		// getOrDefault.
		_cloud.devices.get(_device.getDeviceId()).state.remove("input");
	}

	@SuppressWarnings("unchecked")
	private List<String> received() {
		return (List<String>) _cloud.devices.get(_device.getDeviceId()).state.getOrDefault("input", List.of());
	}

	/**
	 * Wraps a Point in MobileCoordinates so the Selenium Coordinates-based touch and trackball
	 * methods can take it.
	 */
	private static Coordinates at(int x, int y) {
		return new MobileCoordinates(new Point(x, y));
	}

	@Test
	public void keyboard() {
		IMobileKeyboard keyboard = _device.getMobileKeyboard();
		// Each string becomes its own typetext line, Keys.ENTER is sent by its name, and the
		// trackball point 3,-2 is sent as a distance.
		keyboard.sendKeys("hello", " world");
		keyboard.pressKey(Keys.ENTER);
		keyboard.pressKey("123", "numeric");
		keyboard.trackballRoll(at(3, -2));
		keyboard.updateDisplayMode(MobileKeyboardDisplayMode.HIDE);
		assertEquals(List.of("typetext text=hello", "typetext text= world", "presskey keySequence=ENTER",
				"presskey keySequence=123 keypad=numeric", "trackball roll distance=3,-2", "keyboard display mode=hide"), received());
	}

	@Test
	public void securedKeysStayOutOfUrlsAndMessages() {
		List<String> urls = new ArrayList<>();
		// With a default ResponseCache set, Java's URL connections ask get for each request URI,
		// so this records every URL; returning null lets the request go to the server.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				urls.add(uri.toString());
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		try {
			_device.getMobileKeyboard().sendSecuredKeys("s3cr3t");
		} finally {
			// Cleared in finally so no later test keeps recording.
			ResponseCache.setDefault(null);
		}
		// The text arrives as securedParam.text, and the single URL names the command but not the
		// text.
		assertEquals(List.of("typetext securedParam.text=s3cr3t"), received());
		assertTrue(urls.toString(), urls.size() == 1 && urls.get(0).contains("command=typetext") && !urls.get(0).contains("s3cr3t"));
		// After quit the call must fail, and its message must not contain the text either.
		_driver.quit();
		RuntimeException failure = assertThrows(RuntimeException.class, () -> _device.getMobileKeyboard().sendSecuredKeys("s3cr3t"));
		assertFalse(failure.getMessage(), failure.getMessage().contains("s3cr3t"));
	}

	@Test
	public void touch() {
		IMobileTouchScreen touch = _device.getMobileTouchScreen();
		touch.singleTap(at(10, 20));
		touch.doubleTap(at(10, 20));
		// A long press is sent as a single tap with duration 2.
		touch.longPress(at(10, 20));
		touch.down(1, 2);
		touch.up(3, 4);
		touch.swipe(at(1, 2), at(3, 4), 5);
		touch.gesture(at(1, 2), at(3, 4));
		MobileTouchDragOptions dragOptions = new MobileTouchDragOptions();
		dragOptions.setDuration(3);
		touch.drag(List.of(at(1, 2), at(3, 4), at(5, 6)), dragOptions);
		MobileTouchOptions options = new MobileTouchOptions();
		options.setDuration(4);
		touch.touch(at(7, 8), options);
		// The chain becomes one numbered sequence: down, wait 500, drag, up; release lifts at the
		// last located step, 3,4.
		touch.createTouchAction().press(1, 2).waitAction(500).moveTo(3, 4).release().perform();
		assertEquals(List.of("touch tap location=10,20 operation=single", "touch tap location=10,20 operation=double",
				"touch tap location=10,20 operation=single duration=2", "touch tap location=1,2 operation=down",
				"touch tap location=3,4 operation=up", "touch swipe start=1,2 end=3,4 duration=5", "touch gesture start=1,2 end=3,4",
				"touch drag location=1,2,3,4,5,6 duration=3", "touch tap location=7,8 duration=4",
				"touch sequence action.1.type=down action.1.location=1,2 action.2.type=wait action.2.duration=500"
						+ " action.3.type=drag action.3.location=3,4 action.4.type=up action.4.location=3,4"), received());
	}

	@Test
	public void multiTouchInterleavesStepsByFinger() {
		IMobileTouchScreen touch = _device.getMobileTouchScreen();
		// Steps of two fingers are interleaved one at a time: finger 1's press, finger 2's tap
		// (sent as "single"), then finger 1's drag and up, numbered 1 to 4 across both.
		touch.createMultiTouchAction()
				.add(touch.createTouchAction().press(1, 1).moveTo(2, 2).release())
				.add(touch.createTouchAction().tap(9, 9))
				.perform();
		assertEquals(List.of("touch sequence action.1.type=down action.1.location=1,1 action.1.finger=1"
				+ " action.2.type=single action.2.location=9,9 action.2.finger=2 action.3.type=drag action.3.location=2,2 action.3.finger=1"
				+ " action.4.type=up action.4.location=2,2 action.4.finger=1"), received());
	}

	@Test
	public void inputErrorsThrowBeforeAnythingIsSent() {
		IMobileTouchScreen touch = _device.getMobileTouchScreen();
		// release lifts at the last located step; a wait has none
		assertThrows(RuntimeException.class, () -> touch.createTouchAction().waitAction().release());
		// An empty action or multi-action fails on perform, and a null element fails for secured
		// keys; nothing reaches the device.
		assertThrows(RuntimeException.class, () -> touch.createTouchAction().perform());
		assertThrows(RuntimeException.class, () -> touch.createMultiTouchAction().perform());
		assertThrows(RuntimeException.class, () -> _device.getMobileKeyboard().sendSecuredKeys((WebElement) null, "s3cr3t"));
		assertEquals(List.of(), received());
	}

	@Test
	public void genericCommand() {
		// LinkedHashMap keeps the parameters in insertion order. handsetId is not among the
		// recorded values, and only the touch command adds an input line; handset info only
		// returns the model.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("handsetId", _device.getDeviceId());
		params.put("location", "5,6");
		assertEquals(null, _device.executeGenericCommand("touch", "tap", params));
		params.put("property", "model");
		assertEquals("Galaxy S5", _device.executeGenericCommand("handset", "info", params));
		assertEquals(List.of("touch tap location=5,6"), received());
	}
}
