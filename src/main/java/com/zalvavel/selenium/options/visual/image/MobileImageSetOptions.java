package com.zalvavel.selenium.options.visual.image;

import com.zalvavel.selenium.options.MobileScrollingOptions;
import com.zalvavel.selenium.options.visual.MobileVisualRelations;

/**
 * Analysis options used when an element is typed into, found by image.
 */
public class MobileImageSetOptions extends MobileImageAnalysisOptions {

	public MobileImageSetOptions(MobileScrollingOptions scrollingOptions, MobileVisualRelations visualRelations) {
		super(scrollingOptions, visualRelations);
	}
}
