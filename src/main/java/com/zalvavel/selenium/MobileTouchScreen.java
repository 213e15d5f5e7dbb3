/*
 * Translates Selenium touch calls into "touch" commands sent to a remote device. Each method
 * starts from the device's base command parameters and adds location, operation or option entries.
 * It then executes a tap, swipe, gesture, drag or sequence command under the device's execution
 * id. Coordinates are resolved to MobilePoint and written as strings. An HttpClientException from
 * a call is rethrown as a RuntimeException naming the device, and responses are handed to the
 * device's own processing. Touch and multi-touch actions are created against this object and
 * emptied only after they are sent successfully.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.api.IMobileTouchScreen;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.options.touch.MobileTouchActionParameter;
import com.zalvavel.selenium.options.touch.MobileTouchDragOptions;
import com.zalvavel.selenium.options.touch.MobileTouchGestureOptions;
import com.zalvavel.selenium.options.touch.MobileTouchOptions;
import com.zalvavel.selenium.options.touch.MobileTouchOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.Point;
import org.openqa.selenium.interactions.internal.Coordinates;

/**
 * Touch screen provides touch mechanism
 */
public class MobileTouchScreen extends MobileEntity implements IMobileTouchScreen {
	/**
	 * Placed between consecutive point strings in the drag "location" value, never before the
	 * first.
	 */
	private static final String COORDINATES_SEP = ",";
	/**
	 * Duration value sent by longPress, which otherwise sends the same "single" tap as singleTap.
	 */
	public static final int DEFAULT_LONG_PRESS_DURATION = 2;
	
	/**
	 * Supplies the base parameters, the execution id and the response handling for every command
	 * sent here.
	 */
	private MobileDevice _device;
	
	public MobileTouchScreen(HttpClientCollector clients, MobileDevice device) {
		super(clients);
		_device = device;
	}
	
	/**
	 * Same tap command as singleTap, differing only in the operation value "double".
	 */
	@Override
	public void doubleTap(Coordinates where) {
		Map<String, String> params = _device.getDeviceCommandParameters();
		addLocation(params, where);
		addOperation(params, "double");
		
		try {
			executeCommand(_device.getExecutionId(), "touch", "tap", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform touch double tap on device " + _device, ex);
		}
	}

	/**
	 * Raw ints are wrapped in a MobilePoint so they pass through the same location formatting as
	 * Coordinates; up sends the matching "up" operation as a separate command.
	 */
	@Override
	public void down(int x, int y) {
		Map<String, String> params = _device.getDeviceCommandParameters();
		addLocation(params, new MobilePoint(x, y));
		addOperation(params, "down");
		
		try {
			executeCommand(_device.getExecutionId(), "touch", "tap", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform touch down on device " + _device, ex);
		}
	}

	/**
	 * Throws unconditionally, because a speed alone gives no start point to send.
	 */
	@Override
	public void flick(int xSpeed, int ySpeed) {
		throw new UnsupportedOperationException("Flick by speed is not supported.");
	}

	/**
	 * The speed argument is ignored; this behaves exactly like scroll from the same point by the
	 * same offsets.
	 */
	@Override
	public void flick(Coordinates where, int xOffset, int yOffset, int speed) {
		scroll(where, xOffset, yOffset);
	}

	/**
	 * Differs from singleTap only by the added duration parameter.
	 */
	@Override
	public void longPress(Coordinates where) {
		Map<String, String> params = _device.getDeviceCommandParameters();
		addLocation(params, where);
		addOperation(params, "single");
		MobileOptionsUtils.addIntegerCommandParameter("duration", DEFAULT_LONG_PRESS_DURATION, params);
		
		try {
			executeCommand(_device.getExecutionId(), "touch", "tap", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform long touch tap on device " + _device, ex);
		}
	}

	@Override
	public void move(int x, int y) {
		throw new UnsupportedOperationException("Move is not supported.");
	}

	@Override
	public void scroll(int xOffset, int yOffset) {
		throw new UnsupportedOperationException("Scroll by offset is not supported.");
	}

	/**
	 * The end point is the start plus the offsets, e.g. start (100, 200) with offsets (0, -50)
	 * ends at (100, 150). The result is sent as a swipe with no duration.
	 */
	@Override
	public void scroll(Coordinates where, int xOffset, int yOffset) {
		MobilePoint startPoint = MobileTouchOptionsUtils.getMobilePoint(where);
		Point endPoint = new Point(startPoint.getXValue().intValue() + xOffset, startPoint.getYValue().intValue() + yOffset);
		swipe(where, new MobileCoordinates(endPoint));
	}

	@Override
	public void singleTap(Coordinates where) {
		Map<String, String> params = _device.getDeviceCommandParameters();
		addLocation(params, where);
		addOperation(params, "single");
		
		try {
			executeCommand(_device.getExecutionId(), "touch", "tap", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform touch tap on device " + _device, ex);
		}
	}

	@Override
	public void up(int x, int y) {
		Map<String, String> params = _device.getDeviceCommandParameters();
		addLocation(params, new MobilePoint(x, y));
		addOperation(params, "up");
		
		try {
			executeCommand(_device.getExecutionId(), "touch", "tap", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform touch up on device " + _device, ex);
		}
	}

	/**
	 * Resolves Selenium Coordinates to a MobilePoint before writing the "location" parameter.
	 */
	private void addLocation(Map<String, String> params, Coordinates where) {
		MobilePoint point = MobileTouchOptionsUtils.getMobilePoint(where);
		addLocation(params, point);
	}
	
	private void addLocation(Map<String, String> params, MobilePoint point) {
		MobileOptionsUtils.addStringCommandParameter("location", point.toString(), params);
	}

	private void addOperation(Map<String, String> params, String operation) {
		MobileOptionsUtils.addStringCommandParameter("operation", operation, params);
	}

	/**
	 * Passes null options, leaving their handling to MobileTouchOptionsUtils.
	 */
	@Override
	public void touch(Coordinates where) {
		touch(where, null);
	}

	/**
	 * Unlike singleTap, no "operation" entry is set here; any extra parameters come from the
	 * options.
	 */
	@Override
	public void touch(Coordinates where, MobileTouchOptions options) {
		Map<String, String> params = _device.getDeviceCommandParameters();
		addLocation(params, where);
		MobileTouchOptionsUtils.addTouchOptions(options, params);
		
		try {
			executeCommand(_device.getExecutionId(), "touch", "tap", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform touch operation on device " + _device, ex);
		}
	}

	@Override
	public void swipe(Coordinates start, Coordinates end) {
		swipe(start, end, null);
	}

	/**
	 * The duration is null when reached through the two-argument swipe or through scroll and
	 * flick.
	 */
	@Override
	public void swipe(Coordinates start, Coordinates end, Integer duration) {
		Map<String, String> params = _device.getDeviceCommandParameters();
		addStartEndPoints(params, start, end);
		MobileOptionsUtils.addIntegerCommandParameter("duration", duration, params);
		
		try {
			executeCommand(_device.getExecutionId(), "touch", "swipe", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform touch swipe on device " + _device, ex);
		}
	}

	@Override
	public void gesture(Coordinates start, Coordinates end) {
		gesture(start, end, null);
	}

	/**
	 * Shares the start/end encoding with swipe but sends the "gesture" command and gesture options
	 * instead of a duration.
	 */
	@Override
	public void gesture(Coordinates start, Coordinates end, MobileTouchGestureOptions options) {
		Map<String, String> params = _device.getDeviceCommandParameters();
		addStartEndPoints(params, start, end);
		MobileTouchOptionsUtils.addTouchGestureOptions(options, params);
		
		try {
			executeCommand(_device.getExecutionId(), "touch", "gesture", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform touch gesture on device " + _device, ex);
		}
	}

	/**
	 * Response handling for every command in this class goes through the owning device.
	 */
	@Override
	protected String processResponse(String fullCommandName, Map<String, String> responseValues) throws HttpClientException {
		return _device.processResponse(fullCommandName, responseValues);
	}

	/**
	 * Writes both ends as "start" and "end" string parameters, the start resolved first.
	 */
	private void addStartEndPoints(Map<String, String> params, Coordinates start, Coordinates end) {
		MobilePoint startPoint = MobileTouchOptionsUtils.getMobilePoint(start);
		MobileOptionsUtils.addStringCommandParameter("start", startPoint.toString(), params);
		MobilePoint endPoint = MobileTouchOptionsUtils.getMobilePoint(end);
		MobileOptionsUtils.addStringCommandParameter("end", endPoint.toString(), params);
	}

	@Override
	public void drag(List<Coordinates> coordinates) {
		drag(coordinates, null);
	}

	/**
	 * Points are joined in list order, so three points give "p1,p2,p3". An empty list yields an
	 * empty location string. The list is checked by assertParamNotNull before any parameter is
	 * built.
	 */
	@Override
	public void drag(List<Coordinates> coordinatesList, MobileTouchDragOptions options) {
		assertParamNotNull("coordinates", coordinatesList);
		Map<String, String> params = _device.getDeviceCommandParameters();
		StringBuilder locationBuilder = new StringBuilder();
		for (Coordinates coordinates : coordinatesList) {
			// The separator goes in only once the builder already holds a point.
			if (locationBuilder.length() != 0) {
				locationBuilder.append(MobileTouchScreen.COORDINATES_SEP);
			}
			MobilePoint point = MobileTouchOptionsUtils.getMobilePoint(coordinates);
			locationBuilder.append(point.toString());
		}
		MobileOptionsUtils.addStringCommandParameter("location", locationBuilder.toString(), params);
		MobileTouchOptionsUtils.addTouchDragOptions(options, params);
		
		try {
			executeCommand(_device.getExecutionId(), "touch", "drag", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform touch drag on device " + _device, ex);
		}
	}

	/**
	 * An empty parameter list is rejected before any command is sent. If sending fails, the
	 * exception leaves the parameters intact, because they are cleared only after success.
	 * Returning the same instance lets the caller build the next sequence on it.
	 */
	@Override
	public MobileTouchAction performTouchAction(MobileTouchAction touchAction) {
		assertParamNotNull("touch action", touchAction);
		List<MobileTouchActionParameter> actionParams = touchAction.getParameters();
		if (actionParams.isEmpty()) {
			throw new RuntimeException("Touch action parameters can't be empty");
		}
		
		Map<String, String> params = _device.getDeviceCommandParameters();
		MobileTouchOptionsUtils.addTouchAction(actionParams, params);
		
		try {
			executeCommand(_device.getExecutionId(), "touch", "sequence", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform touch action on device " + _device, ex);
		}
		
		// clear the previous action parameters
		touchAction.clearParameters();
		
		// return the same action instance
		return touchAction;
	}

	@Override
	public MobileTouchAction createTouchAction() {
		return new MobileTouchAction(this);
	}

	/**
	 * Merges all fingers into one sequence round-robin: the first step of each finger, then the
	 * second of each, and so on. A finger with fewer steps simply drops out. For example, finger
	 * lists [a1, a2] and [b1] become a1, b1, a2 with finger numbers 1, 2, 1. The parameter objects
	 * themselves are shared with the actions, so setFinger changes them in place.
	 */
	@Override
	public void performMultiTouchAction(MobileMultiTouchAction multiTouchAction) {
		assertParamNotNull("multi touch action", multiTouchAction);
		List<MobileTouchAction> actions = multiTouchAction.getActions();
		if (actions.isEmpty()) {
			throw new RuntimeException("Multi touch actions can't be empty");
		}
		
		int numOfFingers = actions.size();
		// collect the action params of each finger, indexed by finger
		List<List<MobileTouchActionParameter>> actionParams = new ArrayList<List<MobileTouchActionParameter>>(numOfFingers);
		for (MobileTouchAction action : actions) {
			// Copying lets the loop below remove entries without shrinking the actions' own lists.
			actionParams.add(new ArrayList<MobileTouchActionParameter>(action.getParameters()));
		}
		
		// The loop ends on the first full pass over all fingers that removes nothing.
		boolean done = false;
		List<MobileTouchActionParameter> allActionParams = new LinkedList<MobileTouchActionParameter>();
		while (!done) {
			done = true;
			
			// iterate over the actions
			// each finger has a different reference
			// start by taking one action from each finger and just
			// collect them to list while marking the finger number.
			for (int fingerIndex = 0; fingerIndex < numOfFingers; ++fingerIndex) {
				// remove(0) below consumes copies of the lists returned by getParameters.
				List<MobileTouchActionParameter> fingerActionParams = actionParams.get(fingerIndex);
				if (!fingerActionParams.isEmpty()) {
					// get the first action parameters
					MobileTouchActionParameter fingerActionParam = fingerActionParams.remove(0);
					// Finger numbers should start with 1. 
					fingerActionParam.setFinger(fingerIndex + 1);
					// collect the action parameter
					allActionParams.add(fingerActionParam);
					// not done yet
					done = false;
				}
			}
		}
		
		// Every finger's steps travel in one "sequence" command, the same one used for a single
		// touch action.
		Map<String, String> params = _device.getDeviceCommandParameters();
		MobileTouchOptionsUtils.addTouchAction(allActionParams, params);
		
		try {
			executeCommand(_device.getExecutionId(), "touch", "sequence", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform multi touch action on device " + _device, ex);
		}
		
		// clear all the previous actions
		multiTouchAction.clearActions();
	}

	@Override
	public MobileMultiTouchAction createMultiTouchAction() {
		return new MobileMultiTouchAction(this);
	}

}
