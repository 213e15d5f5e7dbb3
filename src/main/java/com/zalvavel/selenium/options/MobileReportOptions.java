package com.zalvavel.selenium.options;

/**
 * Report options sent with each driver command: whether the step's report holds a screenshot and
 * whether it holds video. Unset, the cloud decides.
 */
public class MobileReportOptions {

	private Boolean _screenshot;
	private Boolean _video;

	public Boolean getScreenshot() {
		return _screenshot;
	}

	public void setScreenshot(Boolean screenshot) {
		_screenshot = screenshot;
	}

	public Boolean getVideo() {
		return _video;
	}

	public void setVideo(Boolean video) {
		_video = video;
	}
}
