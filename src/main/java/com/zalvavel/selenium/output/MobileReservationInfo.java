package com.zalvavel.selenium.output;

/**
 * One reservation of a device as the cloud reports it. Times are epoch milliseconds.
 */
public class MobileReservationInfo {

	private String _reservationId;
	private String _deviceId;
	private Long _startTime;
	private Long _endTime;
	private String _reservedTo;
	private String _description;

	public MobileReservationInfo(String reservationId, String deviceId, Long startTime, Long endTime,
			String reservedTo, String description) {
		_reservationId = reservationId;
		_deviceId = deviceId;
		_startTime = startTime;
		_endTime = endTime;
		_reservedTo = reservedTo;
		_description = description;
	}

	public String getReservationId() {
		return _reservationId;
	}

	public String getDeviceId() {
		return _deviceId;
	}

	public Long getStartTime() {
		return _startTime;
	}

	public Long getEndTime() {
		return _endTime;
	}

	/**
	 * The user the device is reserved for.
	 */
	public String getReservedTo() {
		return _reservedTo;
	}

	public String getDescription() {
		return _description;
	}
}
