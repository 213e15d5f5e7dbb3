package com.zalvavel.selenium.options;

/**
 * Kinds of files attached to an execution report, named by their constant's name.
 */
public enum MobileReportAttachmentType {
	VIDEO,
	IMAGE,
	VITALS,
	NETWORK
}
