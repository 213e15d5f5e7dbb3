/*
 * Turns image analysis options into command parameters: scrolling is handed to MobileOptionsUtils
 * and relations to the shared MobileVisualRelations.
 */
package com.zalvavel.selenium.options.visual.image;

import com.zalvavel.selenium.options.MobileOptionsUtils;

import java.util.Map;

public class MobileVisualImageOptionsUtils {

	/**
	 * Adds the scrolling options and the visual relations. Null options add nothing.
	 */
	public static void addImageAnalysisParameters(MobileImageAnalysisOptions options, Map<String, String> params) {
		if (options != null) {
			if (options.getScrollingOptions() != null) {
				MobileOptionsUtils.addScrollingOptions(options.getScrollingOptions(), params);
			}
			// Relations add only the values that are set, so with nothing set no relation keys
			// reach the map.
			if (options.getVisualRelations() != null) {
				options.getVisualRelations().addCommandParameters(params);
			}
		}
	}
}
