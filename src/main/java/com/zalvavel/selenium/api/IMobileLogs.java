package com.zalvavel.selenium.api;

import org.openqa.selenium.logging.Logs;

/**
 * The Selenium logs of a device. The device log type returns the device log as entries.
 */
public interface IMobileLogs extends Logs
{
}
