/*
 * Starts, updates and stops network virtualization on a device by sending "vnetwork" commands.
 * Each command is built from the device's base parameters, and start and update add the
 * virtualization options. HTTP failures become RuntimeExceptions naming the device, and responses
 * go through the device's processing. Start clears the update mode on the caller's options object
 * before encoding it.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.api.IMobileVirtualNetwork;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.options.MobileVirtualNetworkOptions;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.Map;

/**
 * Provides virtual network actions for the mobile device
 */
public class MobileVirtualNetwork extends MobileEntity implements
		IMobileVirtualNetwork {

	private MobileDevice _device;

	/**
	 * Package-private, so instances are created only within this package.
	 */
	MobileVirtualNetwork(HttpClientCollector clients, MobileDevice device) {
		super(clients);
		
		_device = device;
	}
	
	/**
	 * The options must be non-null, since setUpdateMode is called on them before anything else.
	 */
	@Override
	public void start(MobileVirtualNetworkOptions options) {
		// remove the update mode if set for previous updates
		options.setUpdateMode(null);
		
		Map<String, String> params = _device.getDeviceCommandParameters();
		MobileOptionsUtils.addNetworkVirtualizationOptions(options, params);
		
		try {
			executeCommand(_device.getExecutionId(), "vnetwork", "start", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to start virtual network emulation on device " + _device, ex);
		}
	}

	/**
	 * The options are sent as given, including any update mode they carry.
	 */
	@Override
	public void update(MobileVirtualNetworkOptions options) {
		Map<String, String> params = _device.getDeviceCommandParameters();
		MobileOptionsUtils.addNetworkVirtualizationOptions(options, params);
		
		try {
			executeCommand(_device.getExecutionId(), "vnetwork", "update", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to update virtual network emulation on device " + _device, ex);
		}
	}

	/**
	 * Sends only the device's base parameters; no options are needed to stop.
	 */
	@Override
	public void stop() {
		Map<String, String> params = _device.getDeviceCommandParameters();
		
		try {
			executeCommand(_device.getExecutionId(), "vnetwork", "stop", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to stop virtual network emulation on device " + _device, ex);
		}
	}

	@Override
	protected String processResponse(String fullCommandName, Map<String, String> responseValues) throws HttpClientException {
		return _device.processResponse(fullCommandName, responseValues);
	}
	
}
