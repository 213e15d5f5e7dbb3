/*
 * Four visibility levels, from private through group and public to system.
 */
package com.zalvavel.selenium;

enum MobileVisibility {
	PRIVATE,
	GROUP,
	PUBLIC,
	SYSTEM
}
