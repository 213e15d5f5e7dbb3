package com.zalvavel.selenium.options.visual.text;

import com.zalvavel.selenium.options.MobileScrollingOptions;
import com.zalvavel.selenium.options.visual.MobileVisualRelations;

/**
 * Analysis options used when an element is typed into, found by text.
 */
public class MobileTextSetOptions extends MobileTextAnalysisOptions {

	public MobileTextSetOptions(MobileScrollingOptions scrollingOptions, MobileVisualRelations visualRelations) {
		super(scrollingOptions, visualRelations);
	}
}
