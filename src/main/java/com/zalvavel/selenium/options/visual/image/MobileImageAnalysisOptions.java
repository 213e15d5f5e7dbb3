package com.zalvavel.selenium.options.visual.image;

import com.zalvavel.selenium.options.MobileScrollingOptions;
import com.zalvavel.selenium.options.visual.MobileVisualRelations;

/**
 * Options of a image analysis: the scrolling options and the visual relations it shares with the
 * other visual options, so changes made through either are seen here.
 */
public class MobileImageAnalysisOptions {

	private MobileScrollingOptions _scrollingOptions;
	private MobileVisualRelations _visualRelations;

	public MobileImageAnalysisOptions(MobileScrollingOptions scrollingOptions, MobileVisualRelations visualRelations) {
		_scrollingOptions = scrollingOptions;
		_visualRelations = visualRelations;
	}

	public MobileScrollingOptions getScrollingOptions() {
		return _scrollingOptions;
	}

	public MobileVisualRelations getVisualRelations() {
		return _visualRelations;
	}
}
