package com.zalvavel.selenium.options.visual.text;

import com.zalvavel.selenium.options.MobileScrollingOptions;
import com.zalvavel.selenium.options.visual.MobileVisualRelations;

/**
 * Analysis options used when an element is clicked, found by text.
 */
public class MobileTextClickOptions extends MobileTextAnalysisOptions {

	public MobileTextClickOptions(MobileScrollingOptions scrollingOptions, MobileVisualRelations visualRelations) {
		super(scrollingOptions, visualRelations);
	}
}
