/*
 * Builds a one-finger touch gesture as an ordered list of steps. Each step is a
 * MobileTouchActionParameter holding a type, an optional screen point and an optional duration in
 * milliseconds. Chained calls such as press, moveTo, tap, waitAction and release append steps, and
 * the element overloads turn an element into a point at its center or at an offset from its
 * top-left corner. perform hands the object to the touch screen, which reads the steps through
 * getParameters; the steps stay until clearParameters empties them.
 */
package com.zalvavel.selenium;

import com.zalvavel.selenium.api.IMobileTouchScreen;
import com.zalvavel.selenium.options.touch.MobileTouchActionParameter;
import com.zalvavel.selenium.options.touch.MobileTouchActionType;

import java.util.LinkedList;
import java.util.List;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

public class MobileTouchAction {

	/**
	 * Milliseconds used both as the longPress duration and by waitAction() when called without an
	 * argument.
	 */
	private static final int DEFAULT_LONG_PRESS_DURATION = 2000;

	private IMobileTouchScreen _touchScreen;

	private List<MobileTouchActionParameter> _parameters = new LinkedList<MobileTouchActionParameter>();

	/**
	 * Point of the most recent step that had one; release needs it because the UP step takes no
	 * coordinates of its own.
	 */
	private Point _lastLocation;

	public MobileTouchAction() {
	}

	public MobileTouchAction(IMobileTouchScreen touchScreen) {
		_touchScreen = touchScreen;
	}

	public MobileTouchAction press(WebElement element) {
		Point location = getElementCenterLocation(element);
		addParameter(MobileTouchActionType.DOWN, location);

		return this;
	}

	public MobileTouchAction press(int x, int y) {
		Point location = new Point(x, y);
		addParameter(MobileTouchActionType.DOWN, location);
		return this;
	}

	public MobileTouchAction press(WebElement element, int x, int y) {
		Point location = getElementOffsetLocation(element, x, y);
		addParameter(MobileTouchActionType.DOWN, location);
		return this;
	}

	public MobileTouchAction release() {
		// release must follow a step with a location. Waits don't count because they carry no
		// point, and clearParameters resets this.
		if (_lastLocation == null) {
			throw new RuntimeException("Can't perform release operation without preceding operation with location");
		}
		addParameter(MobileTouchActionType.UP, _lastLocation);
		return this;
	}

	public MobileTouchAction moveTo(WebElement element, Integer duration) {
		Point location = getElementCenterLocation(element);
		// A null duration is passed on unchanged, the same as in the overload without a duration.
		addParameter(MobileTouchActionType.DRAG, location, duration);

		return this;
	}

	public MobileTouchAction moveTo(WebElement element) {
		Point location = getElementCenterLocation(element);
		addParameter(MobileTouchActionType.DRAG, location);
		return this;

	}

	public MobileTouchAction moveTo(int x, int y, Integer duration) {
		Point location = new Point(x, y);
		addParameter(MobileTouchActionType.DRAG, location, duration);
		return this;
	}

	public MobileTouchAction moveTo(int x, int y) {
		Point location = new Point(x, y);
		addParameter(MobileTouchActionType.DRAG, location);
		return this;

	}

	public MobileTouchAction moveTo(WebElement element, int x, int y,
			Integer duration) {
		Point location = getElementOffsetLocation(element, x, y);
		addParameter(MobileTouchActionType.DRAG, location, duration);
		return this;
	}

	public MobileTouchAction moveTo(WebElement element, int x, int y) {
		Point location = getElementOffsetLocation(element, x, y);
		addParameter(MobileTouchActionType.DRAG, location);
		return this;
	}

	public MobileTouchAction tap(WebElement element) {
		Point location = getElementCenterLocation(element);
		addParameter(MobileTouchActionType.SINGLE, location);
		return this;
	}

	public MobileTouchAction tap(int x, int y) {
		Point location = new Point(x, y);
		addParameter(MobileTouchActionType.SINGLE, location);
		return this;
	}

	public MobileTouchAction tap(WebElement element, int x, int y) {
		Point location = getElementOffsetLocation(element, x, y);
		addParameter(MobileTouchActionType.SINGLE, location);
		return this;
	}

	public MobileTouchAction waitAction() {
		// The wait has no location, so it leaves _lastLocation untouched and a later release still
		// lifts at the previous point.
		addParameter(MobileTouchActionType.WAIT, null,
				DEFAULT_LONG_PRESS_DURATION);

		return this;
	}

	public MobileTouchAction waitAction(int ms) {
		addParameter(MobileTouchActionType.WAIT, null, ms);

		return this;
	}

	public MobileTouchAction longPress(WebElement element) {
		Point location = getElementCenterLocation(element);
		// A long press is a DOWN step with a 2000 ms duration, not a separate step type.
		addParameter(MobileTouchActionType.DOWN, location,
				DEFAULT_LONG_PRESS_DURATION);
		return this;
	}

	public MobileTouchAction longPress(int x, int y) {
		Point location = new Point(x, y);
		addParameter(MobileTouchActionType.DOWN, location,
				DEFAULT_LONG_PRESS_DURATION);
		return this;
	}

	public MobileTouchAction longPress(WebElement element, int x, int y) {
		Point location = getElementOffsetLocation(element, x, y);
		addParameter(MobileTouchActionType.DOWN, location,
				DEFAULT_LONG_PRESS_DURATION);
		return this;
	}

	public MobileTouchAction perform() {
		if (_touchScreen == null) {
			throw new RuntimeException(
					"Can't perform touch action without touch screen");
		}

		// The touch screen consumes the steps; perform does not clear them itself.
		_touchScreen.performTouchAction(this);
		return this;
	}

	/**
	 * Same as the three-argument form with a null duration.
	 */
	private void addParameter(MobileTouchActionType type, Point location) {
		updateLastLocation(location);
		MobileTouchActionParameter parameter = getParameter(type, location, null);
		_parameters.add(parameter);
	}
	
	private void addParameter(MobileTouchActionType type, Point location,
			Integer duration) {
		updateLastLocation(location);
		MobileTouchActionParameter parameter = getParameter(type, location, duration);
		_parameters.add(parameter);
	}

	private void updateLastLocation(Point location) {
		// Null points come only from waits, and skipping them keeps the last real location.
		if (location != null) {
			_lastLocation = location;
		}

	}

	private MobileTouchActionParameter getParameter(MobileTouchActionType type,
			Point location, Integer duration) {
		MobileTouchActionParameter parameter = new MobileTouchActionParameter(type);

		parameter.setLocation(location);
		parameter.setDuration(duration);

		return parameter;
	}

	private Point getElementCenterLocation(WebElement element) {
		Dimension size = element.getSize();

		// Adds half the size to the top-left corner using integer division: an element at (100,
		// 200) of size 51 x 30 gives (125, 215).
		Point location = getElementOffsetLocation(element, size.getWidth() / 2,
				size.getHeight() / 2);

		return location;
	}

	private Point getElementOffsetLocation(WebElement element, int x, int y) {
		Point location = element.getLocation();

		// Offsets are relative to the element's top-left corner as returned by getLocation.
		location = new Point(location.getX() + x, location.getY() + y);

		return location;
	}

	public List<MobileTouchActionParameter> getParameters() {
		// Returns the live list, so changes made by the caller affect what perform sends.
		return _parameters;
	}
	
	void clearParameters() {
		// Resetting _lastLocation as well means a release right after clearing throws.
		_parameters.clear();
		_lastLocation = null;
	}

}
