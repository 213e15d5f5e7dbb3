package com.zalvavel.selenium.options.touch;

import com.zalvavel.selenium.MobileConstants;
import com.zalvavel.selenium.MobilePoint;

import java.util.List;
import java.util.Map;

import org.openqa.selenium.Point;
import org.openqa.selenium.interactions.internal.Coordinates;

public class MobileTouchOptionsUtils {

	/**
	 * Each step of a sequence is sent under its 1-based index, e.g. action.1.type, action.1.location.
	 */
	private static final String ACTION_PARAM_PREFIX = "action.";

	public static void addTouchOptions(MobileTouchOptions options, Map<String, String> params) {
		if (options != null) {
			addDuration(options.getDuration(), params);
		}
	}

	public static void addTouchGestureOptions(MobileTouchGestureOptions options, Map<String, String> params) {
		if (options != null) {
			addDuration(options.getDuration(), params);
		}
	}

	public static void addTouchDragOptions(MobileTouchDragOptions options, Map<String, String> params) {
		if (options != null) {
			addDuration(options.getDuration(), params);
		}
	}

	/**
	 * Writes the steps in list order. Step n gets action.n.type (lowercase type name) and, when set,
	 * action.n.location (same form as a touch location), action.n.duration and action.n.finger.
	 */
	public static void addTouchAction(List<MobileTouchActionParameter> actionParams, Map<String, String> params) {
		int index = 1;
		for (MobileTouchActionParameter actionParam : actionParams) {
			String prefix = ACTION_PARAM_PREFIX + index + ".";
			params.put(prefix + MobileConstants.TYPE_PARAM_NAME, actionParam.getType().name().toLowerCase());
			Point location = actionParam.getLocation();
			if (location != null) {
				MobilePoint point = new MobilePoint(location.getX(), location.getY());
				params.put(prefix + MobileConstants.LOCATION_PARAM_NAME, point.toString());
			}
			if (actionParam.getDuration() != null) {
				params.put(prefix + MobileConstants.DURATION_PARAM_NAME, actionParam.getDuration().toString());
			}
			if (actionParam.getFinger() != null) {
				params.put(prefix + "finger", actionParam.getFinger().toString());
			}
			++index;
		}
	}

	/**
	 * The point is the coordinates' location on the page, which for a device is the screen.
	 */
	public static MobilePoint getMobilePoint(Coordinates coordinates) {
		Point point = coordinates.onPage();
		return new MobilePoint(point.getX(), point.getY());
	}

	private static void addDuration(Integer duration, Map<String, String> params) {
		if (duration != null) {
			params.put(MobileConstants.DURATION_PARAM_NAME, duration.toString());
		}
	}
}
