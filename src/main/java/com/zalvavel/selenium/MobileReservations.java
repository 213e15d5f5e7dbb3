/*
 * Manages reservations for one device through the reservations HTTP client. Each call sends this
 * device's id as the only resource. Each HttpClientException is wrapped in a RuntimeException
 * whose message names the reservation or the device. Client results are converted into
 * MobileReservationInfo objects, and responses are processed by the owning device.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.httpclient.reservation.ReservationResult;
import com.zalvavel.selenium.api.IMobileReservations;
import com.zalvavel.selenium.output.MobileCommandOutputUtils;
import com.zalvavel.selenium.output.MobileReservationInfo;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MobileReservations extends MobileEntity implements IMobileReservations {

	private MobileDevice _device;

	MobileReservations(HttpClientCollector clients, MobileDevice device) {
		super(clients);
		_device = device;
	}

	@Override
	public String createReservation(long startTime, long endTime) {
		// The client may return several ids; a null or empty list is turned into an error, and
		// otherwise only the first id is returned.
		List<String> resourceIds = getResourceIds();
		try {
			List<String> reservationIds = getReservationsClient()
					.createReservations(resourceIds, startTime, endTime, null);
			if (reservationIds == null || reservationIds.isEmpty()) {
				throw new RuntimeException("Response for creating reservation on device " + _device + " has no reservation ids");
			}
			String reservationId = reservationIds.get(0);
			return reservationId;
		} catch (HttpClientException e) {
			throw new RuntimeException("Failed to create reservation on device "
					+ _device, e);
		}
	}
	
	@Override
	public void updateReservation(String reservationId, Long startTime, Long endTime) {
		assertParamNotNull("reservationId", reservationId);
		try {
			// Null start or end times are passed to the client unchanged, and the returned status
			// is then checked with assertStatus.
			String status = getReservationsClient().updateReservation(reservationId, startTime, endTime, null);
			assertStatus(status, "update reservation");
		} catch (HttpClientException e) {
			throw new RuntimeException("Failed to update reservation " + reservationId + " for device " + _device, e);
		}
	}

	@Override
	public void deleteReservation(String reservationId) {
		assertParamNotNull("reservationId", reservationId);
		try {
			String status = getReservationsClient().deleteReservation(reservationId);
			assertStatus(status, "delete reservation");
		} catch (HttpClientException e) {
			throw new RuntimeException("Failed to delete reservation " + reservationId + " for device " + _device, e);
		}
	}

	@Override
	public MobileReservationInfo getReservationInfo(String reservationId) {
		assertParamNotNull("reservationId", reservationId);
		MobileReservationInfo reservation = null;
		try {
			// Looks up a single reservation by id and converts it; a client failure surfaces as a
			// RuntimeException rather than a null return.
			ReservationResult result = getReservationsClient().reservationInfo(reservationId);
			reservation = createMobileReservationInfo(result);
		} catch (HttpClientException e) {
			throw new RuntimeException("Failed to get reservation for " + reservationId + " and device "
					+  _device, e);
		}
		return reservation;
	}

	@Override
	public List<MobileReservationInfo> getReservationsInfo(Long startTime,
			Long endTime) {
		// Converts each result listed for this device in the optional time range, in order; with
		// no reservations the returned list is empty.
		List<MobileReservationInfo> reservations = new LinkedList<MobileReservationInfo>();
		List<String> resourceIds = getResourceIds();
		try {
			List<ReservationResult> results = getReservationsClient()
					.listReservations(resourceIds, startTime, endTime);
			for (ReservationResult result : results) {
				MobileReservationInfo reservation = createMobileReservationInfo(result);
				reservations.add(reservation);
			}
		} catch (HttpClientException e) {
			throw new RuntimeException("Failed to get reservations for device "
					+ _device, e);
		}
		return reservations;
	}
	
	private MobileReservationInfo createMobileReservationInfo(ReservationResult result) {
		return MobileCommandOutputUtils.createMobileReservationInfo(result);
	}
	
	@Override
	protected String processResponse(String fullCommandName,
			Map<String, String> responseValues) throws HttpClientException {
		// Response handling is delegated to the device, so these commands are processed the same
		// way as the device's own.
		return _device.processResponse(fullCommandName, responseValues);
	}
	
	private List<String> getResourceIds() {
		// Builds a new one-element list holding only this device's id, because the client calls
		// take a list of resources.
		List<String> deviceIds = new ArrayList<String>();
		deviceIds.add(_device.getDeviceId());
		return deviceIds;
	}
	
}
