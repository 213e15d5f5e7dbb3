package com.zalvavel.selenium.options.touch;

/**
 * Step types of a touch action sequence, sent as their lowercase names.
 */
public enum MobileTouchActionType {
	DOWN,
	UP,
	DRAG,
	SINGLE,
	WAIT
}
