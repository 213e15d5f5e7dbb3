package com.zalvavel.selenium.options;

/**
 * Forerunner of MobileBrowserType, kept for the deprecated getDOMDriver overloads: each
 * automation type stands for one browser type.
 */
public enum MobileDOMAutomationType {
	CLOUD(MobileBrowserType.PERFECTO_MOBILE),
	OS(MobileBrowserType.OS);

	private MobileBrowserType _browserType;

	private MobileDOMAutomationType(MobileBrowserType browserType) {
		_browserType = browserType;
	}

	public MobileBrowserType getBrowserType() {
		return _browserType;
	}
}
