package com.zalvavel.selenium.api;

import com.zalvavel.selenium.MobileMultiTouchAction;
import com.zalvavel.selenium.MobileTouchAction;
import com.zalvavel.selenium.options.touch.MobileTouchDragOptions;
import com.zalvavel.selenium.options.touch.MobileTouchGestureOptions;
import com.zalvavel.selenium.options.touch.MobileTouchOptions;

import java.util.List;

import org.openqa.selenium.interactions.TouchScreen;
import org.openqa.selenium.interactions.internal.Coordinates;

/**
 * The Selenium touch screen of a device, with touch, swipe, gesture, drag and touch actions.
 */
public interface IMobileTouchScreen extends TouchScreen
{
	void touch(Coordinates where);

	void touch(Coordinates where, MobileTouchOptions options);

	void swipe(Coordinates start, Coordinates end);

	/**
	 * A null duration sends none.
	 */
	void swipe(Coordinates start, Coordinates end, Integer duration);

	void gesture(Coordinates start, Coordinates end);

	void gesture(Coordinates start, Coordinates end, MobileTouchGestureOptions options);

	void drag(List<Coordinates> coordinates);

	void drag(List<Coordinates> coordinates, MobileTouchDragOptions options);

	/**
	 * Sends the steps of the action and clears them. Returns the same action.
	 */
	MobileTouchAction performTouchAction(MobileTouchAction touchAction);

	MobileTouchAction createTouchAction();

	/**
	 * Sends the steps of all fingers, interleaved, and clears the actions.
	 */
	void performMultiTouchAction(MobileMultiTouchAction multiTouchAction);

	MobileMultiTouchAction createMultiTouchAction();
}
