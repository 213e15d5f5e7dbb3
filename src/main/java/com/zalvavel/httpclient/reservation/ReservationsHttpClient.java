/*
 * Client for reservation operations: create, update, delete, look up and list reservations. Every
 * call starts from initParameters() and adds reservation fields. Optional start time, end time and
 * description are added only when non-null, and resource ids are joined into a single
 * comma-separated value. Single-value replies are read through getStatus or key maps, while list
 * replies are taken from the reservationIds or reservations XPath nodes.
 */
package com.zalvavel.httpclient.reservation;

import com.zalvavel.httpclient.Credentials;
import com.zalvavel.httpclient.HttpClient;
import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.httpclient.ParameterValue;
import com.zalvavel.httpclient.Request;
import com.zalvavel.httpclient.RequestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationsHttpClient extends HttpClient {

	
	private static final String RESERVATION_ID_XPATH = "/response/reservationIds/reservationId";
	private static final String RESERVATION_LIST_XPATH = "/response/reservations/reservation";
	/**
	 * Typed as Object but appended through StringBuilder.append(Object), which writes its string
	 * form ",".
	 */
	private static final Object COMMA = ",";
	/**
	 * Stripped from reply keys in reservationInfo; keys lacking it are dropped.
	 */
	private static final String RESERVATION_PREFIX = "reservation.";
	
	public ReservationsHttpClient(String address, Credentials credentials,
			String protocol) {
		super(address, credentials, protocol);
	}
	
	public ReservationsHttpClient(String address, Credentials credentials) {
		super(address, credentials);
	}
	
	/**
	 * The primitive times are boxed to non-null Longs, so both are always sent; description is
	 * omitted when null. A null resourceIds fails in getResourceIdsValue, and an empty list sends
	 * an empty value.
	 */
	public List<String> createReservations(List<String> resourceIds, long startTime, long endTime, String description) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		
		addParameter(parameters, ReservationParameter.RESOURCE_IDS, getResourceIdsValue(resourceIds));
		addReservationParameters(parameters, startTime, endTime, description);
		
		Request request = new Request(RequestType.CREATE_RESERVATIONS, parameters);
		
		List<String> values = sendListValuesRequest(request, RESERVATION_ID_XPATH);
		
		return values;
	}
	
	/**
	 * Delegates with asAdmin false.
	 */
	public String updateReservation(String reservationId, Long startTime, Long endTime, String description) throws HttpClientException {
		return updateReservation(reservationId, startTime, endTime, description, false);
	}
	
	/**
	 * asAdmin is unboxed via toString(), so it must not be null; any of the time and description
	 * arguments may be null to leave that field unchanged in the request.
	 */
	public String updateReservation(String reservationId, Long startTime, Long endTime, String description, Boolean asAdmin) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		
		parameters.add(new ParameterValue(ReservationParameter.ADMIN, asAdmin.toString()));
		addReservationParameters(parameters, startTime, endTime, description);
		
		Request request = new Request(RequestType.UPDATE_RESERVATION, reservationId, parameters);
		Map<String, String> values = sendValuesRequest(request, null);		
		String status = getStatus(values);
		
		return status;
	}
	
	/**
	 * Filters the listing by the reservedTo user only; each reservation node becomes one map.
	 */
	public List<Map<String, String>> getReservationsDetails(String user) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		
		parameters.add(new ParameterValue(ReservationParameter.RESERVED_TO, user));
		
		Request request = new Request(RequestType.LIST_RESERVATIONS, parameters);
		
		List<Map<String, String>> values = sendListMapValuesRequest(request, RESERVATION_LIST_XPATH, null);
		
		return values;
	}
	
	public String deleteReservation(String reservationId) throws HttpClientException {
		return deleteReservation(reservationId, false, false);
	}
	
	/**
	 * entire is unboxed in the if, so null throws NullPointerException; when true, scope=entire is
	 * also sent.
	 */
	public String deleteReservation(String reservationId, Boolean asAdmin, Boolean entire) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		
		parameters.add(new ParameterValue(ReservationParameter.ADMIN, asAdmin.toString()));
		if (entire) {
			parameters.add(new ParameterValue(ReservationParameter.SCOPE, "entire"));
		}
		
		Request request = new Request(RequestType.DELETE_RESERVATION, reservationId, parameters);
		Map<String, String> values = sendValuesRequest(request, null);		
		String status = getStatus(values);
		
		return status;
	}
	
	public ReservationResult reservationInfo(String reservationId) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		
		Request request = new Request(RequestType.RESERVATION_INFO, reservationId, parameters);
		// Keys are renamed by removing the prefix, so "reservation.startTime" is stored as
		// "startTime"; keys without the prefix are not copied.
		Map<String, String> result = sendValuesRequest(request, null);
		Map<String, String> clearedResult = new HashMap<String, String>();
		for (String key : result.keySet()) {
			if (key.startsWith(RESERVATION_PREFIX)) {
				String newKey = key.substring(RESERVATION_PREFIX.length());
				clearedResult.put(newKey, result.get(key));
			}
		}
	 	return new ReservationResult(clearedResult);
	}
	
	/**
	 * A null resourceIds means no resource filter is sent. The description argument is always null
	 * here, so listing filters only by resources and times.
	 */
	public List<ReservationResult> listReservations(List<String> resourceIds, Long startTime, Long endTime) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		
		if (resourceIds != null) {
			addParameter(parameters, ReservationParameter.RESOURCE_IDS, getResourceIdsValue(resourceIds));
		}
		addReservationParameters(parameters, startTime, endTime, null);
		
		Request request = new Request(RequestType.LIST_RESERVATIONS, parameters);
		
		List<Map<String, String>> values = sendListMapValuesRequest(request, RESERVATION_LIST_XPATH, null);
		
		// A null reply is passed on as null rather than an empty list.
		if (values == null) {
			return null;
		}
		
		List<ReservationResult> result = new ArrayList<ReservationResult>(values.size());
		for (Map<String, String> map : values) {
			ReservationResult reservationResult = new ReservationResult(map);
			result.add(reservationResult);
		}
		
		return result;		
	}
	
	private void addReservationParameters(List<ParameterValue> parameters, Long startTime, Long endTime, String description) {
		if (startTime != null) {
			addParameter(parameters, ReservationParameter.START_TIME, Long.toString(startTime));
		}
		
		if (endTime != null) {
			addParameter(parameters, ReservationParameter.END_TIME, Long.toString(endTime));
		}
		
		if (description != null) {
			addParameter(parameters, ReservationParameter.DESCRIPTION, description);
		}
	}	

	/**
	 * The separator is placed only when the builder already holds text, so ["a","b","c"] gives
	 * "a,b,c", an empty list gives "", and ["", "b"] gives "b" with no comma.
	 */
	private String getResourceIdsValue(List<String> resourceIds) {
		StringBuilder sb = new StringBuilder();
		for (String id : resourceIds) {
			if (sb.length() != 0) {
				sb.append(COMMA);
			}
			sb.append(id);
		}
		
		return sb.toString();
	}

	@Override
	protected int getNLevelsToSkipInResult() {
		return 1;		//i.e. ignores result element char (<result>) and select only its sub elements
	}
	
}
