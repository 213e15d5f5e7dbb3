package com.zalvavel.selenium.options;

/**
 * Kinds of files attached to an execution report, named by their lowercase name.
 */
public enum MobileReportAttachmentType {
	VIDEO,
	IMAGE,
	VITALS,
	NETWORK;

	public String getTypeName() {
		return name().toLowerCase();
	}
}
