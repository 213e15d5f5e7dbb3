package com.zalvavel.selenium.options.visual.image;

import com.zalvavel.selenium.options.MobileScrollingOptions;
import com.zalvavel.selenium.options.visual.MobileVisualRelations;

/**
 * Analysis options used when an element is looked for by image.
 */
public class MobileImageFindOptions extends MobileImageAnalysisOptions {

	public MobileImageFindOptions(MobileScrollingOptions scrollingOptions, MobileVisualRelations visualRelations) {
		super(scrollingOptions, visualRelations);
	}
}
