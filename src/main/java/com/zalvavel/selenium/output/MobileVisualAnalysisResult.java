package com.zalvavel.selenium.output;

import com.zalvavel.selenium.api.IMobileVisualAnalysisResult;
import com.zalvavel.selenium.options.visual.MobileRegion;

/**
 * The outcome of the last visual analysis (text or image find): the region of the screen it
 * matched, or null when the reply reported none.
 */
public class MobileVisualAnalysisResult implements IMobileVisualAnalysisResult {

	private MobileRegion _region;

	public MobileVisualAnalysisResult(MobileRegion region) {
		_region = region;
	}

	@Override
	public MobileRegion getRegion() {
		return _region;
	}
}
