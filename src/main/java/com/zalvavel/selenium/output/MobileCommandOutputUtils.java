package com.zalvavel.selenium.output;

import com.zalvavel.httpclient.reservation.ReservationResult;
import com.zalvavel.httpclient.utils.StringUtils;
import com.zalvavel.selenium.options.visual.MobileRegion;

import java.util.Map;

/**
 * Builds the output objects of device commands from the values of a command's reply.
 * <p>
 * Besides the status keys, a command reply may carry:
 * <ul>
 * <li>"timers": the command's timers in milliseconds, "elapsed=1200,device=800";</li>
 * <li>"analysis": the region the last visual analysis matched, in screen pixels,
 * "left=10,top=20,width=100,height=40".</li>
 * </ul>
 */
public class MobileCommandOutputUtils {

	public static final String TIMERS_RESPONSE_KEY = "timers";
	public static final String ANALYSIS_RESPONSE_KEY = "analysis";

	private static final String ELAPSED_TIMER = "elapsed";
	private static final String DEVICE_TIMER = "device";

	private static final String LEFT = "left";
	private static final String TOP = "top";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";

	private static final String RESERVATION_ID = "id";
	private static final String RESOURCE_ID = "resourceId";
	private static final String START_TIME = "startTime";
	private static final String END_TIME = "endTime";
	private static final String RESERVED_TO = "reservedTo";
	private static final String DESCRIPTION = "description";

	/**
	 * Always gives an object; a timer the reply lacks reads as null.
	 */
	public static MobileTimers processTimerValues(Map<String, String> responseValues) {
		Map<String, String> timers = StringUtils.asMap(responseValues.get(TIMERS_RESPONSE_KEY));
		return new MobileTimers(asLong(timers.get(ELAPSED_TIMER)), asLong(timers.get(DEVICE_TIMER)));
	}

	/**
	 * Always gives an object; its region is null unless the reply has all four analysis values.
	 */
	public static MobileVisualAnalysisResult processAnalysisValues(Map<String, String> responseValues) {
		Map<String, String> analysis = StringUtils.asMap(responseValues.get(ANALYSIS_RESPONSE_KEY));
		MobileRegion region = null;
		String left = analysis.get(LEFT);
		String top = analysis.get(TOP);
		String width = analysis.get(WIDTH);
		String height = analysis.get(HEIGHT);
		if (left != null && top != null && width != null && height != null) {
			region = new MobileRegion(Integer.parseInt(left), Integer.parseInt(top),
					Integer.parseInt(width), Integer.parseInt(height));
		}
		return new MobileVisualAnalysisResult(region);
	}

	public static MobileReservationInfo createMobileReservationInfo(ReservationResult result) {
		return new MobileReservationInfo(result.getValue(RESERVATION_ID), result.getValue(RESOURCE_ID),
				asLong(result.getValue(START_TIME)), asLong(result.getValue(END_TIME)),
				result.getValue(RESERVED_TO), result.getValue(DESCRIPTION));
	}

	private static Long asLong(String value) {
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		return Long.valueOf(value);
	}
}
