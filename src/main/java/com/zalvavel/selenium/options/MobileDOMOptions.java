package com.zalvavel.selenium.options;

/**
 * DOM options. The web view index chooses the web view the DOM commands work in, and each index
 * keeps its own frame scopes; unset, the cloud uses the first web view.
 */
public class MobileDOMOptions {

	private Integer _webViewIndex;

	public Integer getWebViewIndex() {
		return _webViewIndex;
	}

	public void setWebViewIndex(Integer webViewIndex) {
		_webViewIndex = webViewIndex;
	}
}
