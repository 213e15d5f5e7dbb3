package com.zalvavel.selenium.options;

import com.zalvavel.selenium.options.visual.MobileVisualRelations;

/**
 * Options common to every visual command: the visual relations that all text and image options
 * share.
 */
public class MobileVisualGenericOptions {

	private MobileVisualRelations _visualRelations;

	public MobileVisualGenericOptions(MobileVisualRelations visualRelations) {
		_visualRelations = visualRelations;
	}

	public MobileVisualRelations visualRelations() {
		return _visualRelations;
	}
}
