package com.zalvavel.selenium.options.visual.text;

import com.zalvavel.selenium.options.MobileOptionsUtils;

import java.util.Map;

public class MobileVisualTextOptionsUtils {

	/**
	 * Adds the scrolling options. Null options add nothing.
	 */
	public static void addScreenTextParameters(MobileScreenTextOptions options, Map<String, String> params) {
		if (options != null && options.getScrollingOptions() != null) {
			MobileOptionsUtils.addScrollingOptions(options.getScrollingOptions(), params);
		}
	}

	/**
	 * Adds the scrolling options and the visual relations. Null options add nothing.
	 */
	public static void addTextAnalysisParameters(MobileTextAnalysisOptions options, Map<String, String> params) {
		if (options != null) {
			if (options.getScrollingOptions() != null) {
				MobileOptionsUtils.addScrollingOptions(options.getScrollingOptions(), params);
			}
			if (options.getVisualRelations() != null) {
				options.getVisualRelations().addCommandParameters(params);
			}
		}
	}
}
