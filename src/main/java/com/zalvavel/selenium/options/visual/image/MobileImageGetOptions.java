package com.zalvavel.selenium.options.visual.image;

import com.zalvavel.selenium.options.MobileScrollingOptions;
import com.zalvavel.selenium.options.visual.MobileVisualRelations;

/**
 * Analysis options used when an element is read, found by image.
 */
public class MobileImageGetOptions extends MobileImageAnalysisOptions {

	public MobileImageGetOptions(MobileScrollingOptions scrollingOptions, MobileVisualRelations visualRelations) {
		super(scrollingOptions, visualRelations);
	}
}
