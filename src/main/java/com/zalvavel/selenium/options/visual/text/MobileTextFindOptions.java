package com.zalvavel.selenium.options.visual.text;

import com.zalvavel.selenium.options.MobileScrollingOptions;
import com.zalvavel.selenium.options.visual.MobileVisualRelations;

/**
 * Analysis options used when an element is looked for by text.
 */
public class MobileTextFindOptions extends MobileTextAnalysisOptions {

	public MobileTextFindOptions(MobileScrollingOptions scrollingOptions, MobileVisualRelations visualRelations) {
		super(scrollingOptions, visualRelations);
	}
}
