package com.zalvavel.selenium.options;

/**
 * Network conditions of a virtual network: latency in milliseconds, packet loss in percent and
 * bandwidth in kilobits per second. The update mode says how an update treats the conditions it
 * leaves unset; start clears it. Unset options send nothing.
 */
public class MobileVirtualNetworkOptions {

	private Integer _latency;
	private Integer _packetLoss;
	private Integer _bandwidth;
	private String _updateMode;

	public Integer getLatency() {
		return _latency;
	}

	public void setLatency(Integer latency) {
		_latency = latency;
	}

	public Integer getPacketLoss() {
		return _packetLoss;
	}

	public void setPacketLoss(Integer packetLoss) {
		_packetLoss = packetLoss;
	}

	public Integer getBandwidth() {
		return _bandwidth;
	}

	public void setBandwidth(Integer bandwidth) {
		_bandwidth = bandwidth;
	}

	public String getUpdateMode() {
		return _updateMode;
	}

	public void setUpdateMode(String updateMode) {
		_updateMode = updateMode;
	}
}
