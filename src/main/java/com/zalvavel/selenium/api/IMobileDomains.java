package com.zalvavel.selenium.api;

/**
 * Entries of the device's domain host file.
 */
public interface IMobileDomains
{
	void set(String domain, String ip);

	void reset();
}
