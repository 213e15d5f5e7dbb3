/*
 * Starts and stops collection of device vitals through "monitor" commands. The vitals are turned
 * into a "monitors" list of names. Start also encodes interval or other vital options. Failures
 * are rethrown with the vitals and the device in the message. Both shorter startCollecting
 * overloads funnel into the one taking options.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.api.IMobileVitals;
import com.zalvavel.selenium.options.MobileDeviceVital;
import com.zalvavel.selenium.options.MobileDeviceVitalOptions;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.List;
import java.util.Map;

/**
 * Vitals Creates an interface for getting vitals from the mobile device
 */
public class MobileVitals extends MobileEntity implements IMobileVitals {
	private MobileDevice _device;

	MobileVitals(HttpClientCollector clients, MobileDevice device) {
		super(clients);
		_device = device;
	}

	/**
	 * The typed null local makes the call resolve to the options overload; a bare null would be
	 * ambiguous with the Integer overload.
	 */
	@Override
	public void startCollecting(List<MobileDeviceVital> vitals) {
		MobileDeviceVitalOptions options = null;
		startCollecting(vitals, options);
	}

	/**
	 * Wraps the interval in a fresh options object, so it is encoded the same way as any other
	 * option.
	 */
	@Override
	public void startCollecting(List<MobileDeviceVital> vitals, Integer interval) {
		MobileDeviceVitalOptions options = new MobileDeviceVitalOptions();
		options.setInterval(interval);
		startCollecting(vitals, options);
	}
	
	@Override
	public void startCollecting(List<MobileDeviceVital> vitals, MobileDeviceVitalOptions options) {
		Map<String, String> params = _device.getDeviceCommandParameters();
		addMonitorsCommandParameter(vitals, params);
		MobileOptionsUtils.addVitalOptions(options, params);
		
		try {
			executeCommand(_device.getExecutionId(), "monitor", "start", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to start vitals " + vitals + " on device " + _device, ex);
		}
	}

	/**
	 * Stopping sends the monitor names but no options.
	 */
	@Override
	public void stopCollecting(List<MobileDeviceVital> vitals) {
		Map<String, String> params = _device.getDeviceCommandParameters();
		addMonitorsCommandParameter(vitals, params);
		
		try {
			executeCommand(_device.getExecutionId(), "monitor", "stop", params);
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to stop vitals " + vitals + " on device " + _device, ex);
		}
	}

	/**
	 * A null vitals list leaves the "monitors" parameter out entirely rather than sending an empty
	 * list.
	 */
	private void addMonitorsCommandParameter(List<MobileDeviceVital> vitals,
			Map<String, String> params) {
		if (vitals != null) {
			List<String> monitorNames = MobileOptionsUtils.getVitalNames(vitals);
			MobileOptionsUtils.addListCommandParameter("monitors", monitorNames, params);
		}
	}

	@Override
	protected String processResponse(String fullCommandName, Map<String, String> responseValues) throws HttpClientException {
		return _device.processResponse(fullCommandName, responseValues);
	}

}
