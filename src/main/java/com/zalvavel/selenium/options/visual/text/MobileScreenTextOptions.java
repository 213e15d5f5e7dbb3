package com.zalvavel.selenium.options.visual.text;

import com.zalvavel.selenium.options.MobileScrollingOptions;

/**
 * Options of reading the whole screen text: the shared scrolling options, so with scrolling on
 * the text of the scrolled content is read too.
 */
public class MobileScreenTextOptions {

	private MobileScrollingOptions _scrollingOptions;

	public MobileScreenTextOptions(MobileScrollingOptions scrollingOptions) {
		_scrollingOptions = scrollingOptions;
	}

	public MobileScrollingOptions getScrollingOptions() {
		return _scrollingOptions;
	}
}
