package com.zalvavel.selenium.options.rotate;

import com.zalvavel.selenium.MobileConstants;

import java.util.Map;

public class MobileDeviceRotateOptionsUtils {

	/**
	 * Adds the state as its lowercase name, e.g. LANDSCAPE gives state=landscape. Null options or a
	 * null state add nothing.
	 */
	public static void addCommandParameters(MobileDeviceRotateOptions options, Map<String, String> params) {
		if (options != null && options.getState() != null) {
			params.put(MobileConstants.STATE_PARAM_NAME, options.getState().name().toLowerCase());
		}
	}
}
