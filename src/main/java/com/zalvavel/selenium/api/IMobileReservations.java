package com.zalvavel.selenium.api;

import com.zalvavel.selenium.output.MobileReservationInfo;

import java.util.List;

/**
 * Reservations of the device. Times are epoch milliseconds; a null time is not sent.
 */
public interface IMobileReservations
{
	/**
	 * Returns the id of the new reservation.
	 */
	String createReservation(long startTime, long endTime);

	void updateReservation(String reservationId, Long startTime, Long endTime);

	void deleteReservation(String reservationId);

	MobileReservationInfo getReservationInfo(String reservationId);

	List<MobileReservationInfo> getReservationsInfo(Long startTime, Long endTime);
}
