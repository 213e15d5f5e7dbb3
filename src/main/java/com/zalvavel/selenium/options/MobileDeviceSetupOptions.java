package com.zalvavel.selenium.options;

/**
 * Options of the handset setup command: the language and locale the device is set to, e.g. "en"
 * and "en_US". An unset one is left as it is.
 */
public class MobileDeviceSetupOptions {

	private String _language;
	private String _locale;

	public String getLanguage() {
		return _language;
	}

	public void setLanguage(String language) {
		_language = language;
	}

	public String getLocale() {
		return _locale;
	}

	public void setLocale(String locale) {
		_locale = locale;
	}
}
