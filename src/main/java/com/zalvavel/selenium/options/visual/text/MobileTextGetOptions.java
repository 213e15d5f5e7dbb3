package com.zalvavel.selenium.options.visual.text;

import com.zalvavel.selenium.options.MobileScrollingOptions;
import com.zalvavel.selenium.options.visual.MobileVisualRelations;

/**
 * Analysis options used when an element is read, found by text.
 */
public class MobileTextGetOptions extends MobileTextAnalysisOptions {

	public MobileTextGetOptions(MobileScrollingOptions scrollingOptions, MobileVisualRelations visualRelations) {
		super(scrollingOptions, visualRelations);
	}
}
