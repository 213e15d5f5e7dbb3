package com.zalvavel.selenium.api;

import com.zalvavel.selenium.options.MobileVirtualNetworkOptions;

/**
 * Virtual network emulation on the device.
 */
public interface IMobileVirtualNetwork
{
	void start(MobileVirtualNetworkOptions options);

	void update(MobileVirtualNetworkOptions options);

	void stop();
}
