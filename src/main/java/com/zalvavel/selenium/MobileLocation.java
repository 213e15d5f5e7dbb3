package com.zalvavel.selenium;

import java.util.Map;

/**
 * A location to set on the device. Each kind of location adds its own parameters to the
 * location set command.
 */
public abstract class MobileLocation
{
	abstract void addCommandParameters(Map<String, String> params);
}
