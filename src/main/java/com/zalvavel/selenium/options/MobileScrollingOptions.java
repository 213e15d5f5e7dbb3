package com.zalvavel.selenium.options;

/**
 * Scrolling while an element is looked for: whether to scroll, at most how many times, and the
 * gesture that moves to the next screen. Unset options send nothing.
 */
public class MobileScrollingOptions {

	private Boolean _scrolling;
	private Integer _maxScroll;
	private String _next;

	public Boolean getScrolling() {
		return _scrolling;
	}

	public void setScrolling(Boolean scrolling) {
		_scrolling = scrolling;
	}

	public Integer getMaxScroll() {
		return _maxScroll;
	}

	public void setMaxScroll(Integer maxScroll) {
		_maxScroll = maxScroll;
	}

	public String getNext() {
		return _next;
	}

	public void setNext(String next) {
		_next = next;
	}
}
