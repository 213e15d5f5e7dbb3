package com.zalvavel.selenium.options.visual;

/**
 * Where the target lies relative to the reference element, sent as the lowercase name.
 */
public enum MobileVisualRelationDirection {
	ABOVE,
	BELOW,
	LEFT,
	RIGHT
}
