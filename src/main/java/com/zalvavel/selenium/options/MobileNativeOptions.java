package com.zalvavel.selenium.options;

/**
 * Native options. The index chooses which object a native command acts on when its locator
 * matches several; unset, the first one.
 */
public class MobileNativeOptions {

	private Integer _index;

	public Integer getIndex() {
		return _index;
	}

	public void setIndex(Integer index) {
		_index = index;
	}
}
