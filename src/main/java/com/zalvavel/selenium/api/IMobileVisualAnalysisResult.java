package com.zalvavel.selenium.api;

import com.zalvavel.selenium.options.visual.MobileRegion;

/**
 * The analysis of the last visual command: where on the screen the text or image was matched.
 */
public interface IMobileVisualAnalysisResult
{
	/**
	 * The matched region, from which visual elements take their location and size.
	 */
	MobileRegion getRegion();
}
