package com.zalvavel.selenium.options.touch;

/**
 * Options of a touch drag. The duration is in seconds; an unset duration sends nothing.
 */
public class MobileTouchDragOptions {

	private Integer _duration;

	public Integer getDuration() {
		return _duration;
	}

	public void setDuration(Integer duration) {
		_duration = duration;
	}
}
