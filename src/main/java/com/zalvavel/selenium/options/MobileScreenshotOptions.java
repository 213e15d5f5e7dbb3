package com.zalvavel.selenium.options;

/**
 * Options of a screenshot. The repository key names the item the screenshot is saved to and then
 * downloaded from; unset, the device uses its default key.
 */
public class MobileScreenshotOptions {

	private String _repositoryKey;

	public String getRepositoryKey() {
		return _repositoryKey;
	}

	public void setRepositoryKey(String repositoryKey) {
		_repositoryKey = repositoryKey;
	}
}
