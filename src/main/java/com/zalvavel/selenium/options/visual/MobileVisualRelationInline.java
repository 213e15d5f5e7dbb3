package com.zalvavel.selenium.options.visual;

/**
 * Whether the target must lie in line with the reference element (same row for left and right,
 * same column for above and below), sent as the lowercase name.
 */
public enum MobileVisualRelationInline {
	YES,
	NO
}
