package com.zalvavel.selenium.options;

/**
 * Page load timings, in milliseconds from the start of the navigation, that a DOM driver can read.
 * Each is sent as its lowercase name, e.g. PAGE_LOAD gives performance=page_load.
 */
public enum MobileDOMPerformanceProperty {
	FIRST_BYTE,
	DOM_CONTENT_LOADED,
	PAGE_LOAD;

	public String getPropertyName() {
		return name().toLowerCase();
	}
}
