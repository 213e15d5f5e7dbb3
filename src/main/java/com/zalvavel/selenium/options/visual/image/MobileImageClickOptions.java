package com.zalvavel.selenium.options.visual.image;

import com.zalvavel.selenium.options.MobileScrollingOptions;
import com.zalvavel.selenium.options.visual.MobileVisualRelations;

/**
 * Analysis options used when an element is clicked, found by image.
 */
public class MobileImageClickOptions extends MobileImageAnalysisOptions {

	public MobileImageClickOptions(MobileScrollingOptions scrollingOptions, MobileVisualRelations visualRelations) {
		super(scrollingOptions, visualRelations);
	}
}
