/*
 * Exercises the repository, reservation and execution HTTP clients against one CloudStandIn
 * server, which the class starts before its first test and stops after its last. It also checks
 * two helpers that need no server: the address normalisation of HttpClient and the URL masking of
 * RequestUrlBuilder. Every client is built from the server address and the shared credentials.
 * Each test walks one resource through its whole life, so later assertions depend on the calls
 * made earlier in the same method. Failures are checked by the message of the HttpClientException
 * the client throws.
 */
package com.zalvavel.httpclient;

import static org.junit.Assert.*;

import com.zalvavel.httpclient.execution.ExecutionsHttpClient;
import com.zalvavel.httpclient.execution.ScriptExecutionResult;
import com.zalvavel.httpclient.execution.ScriptExecutionStatusParameter;
import com.zalvavel.httpclient.repository.RepositoriesHttpClient;
import com.zalvavel.httpclient.reservation.ReservationResult;
import com.zalvavel.httpclient.reservation.ReservationsHttpClient;
import com.zalvavel.httpclient.utils.StreamUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cloud.CloudStandIn;

public class HttpClientsTest {

	private static CloudStandIn _cloud;
	/**
	 * Shared by every client in the class; the HttpClient instances in
	 * addressGetsProtocolAndTrailingSlash only read their address and never send these
	 * credentials.
	 */
	private static Credentials _credentials = new Credentials("tester", "secret");

	@BeforeClass
	public static void startCloud() throws Exception {
		_cloud = new CloudStandIn(0);
		_cloud.start();
	}

	@AfterClass
	public static void stopCloud() {
		_cloud.stop();
	}

	@Test
	public void repositoryItemIsUploadedListedDownloadedAndDeleted() throws Exception {
		RepositoriesHttpClient client = new RepositoriesHttpClient(_cloud.getAddress(), _credentials);
		// The key is sent with spaces around it but listed as "media/my app.apk", so the ends are
		// trimmed while the inner space is kept; download and delete must then find the item by
		// that spaced key.
		assertEquals("success", client.upload(" media/my app.apk ", new byte[] {1, 2, 3}));
		assertEquals(Arrays.asList("media/my app.apk"), client.list("media/"));
		assertArrayEquals(new byte[] {1, 2, 3}, StreamUtils.read(client.download("media/my app.apk")));
		// The overload with an empty parameter list must answer "success" just as the plain upload
		// does.
		assertEquals("success", client.upload("media/b.apk", new byte[] {4}, new LinkedList<ParameterValue>()));
		// b.apk comes first in the listing although it was uploaded second.
		assertEquals(Arrays.asList("media/b.apk", "media/my app.apk"), client.list("media/"));
		assertEquals("success", client.delete("media/b.apk"));
		assertEquals("success", client.delete("media/my app.apk"));
		assertTrue(client.list("media/").isEmpty());
		// After both deletes the listing is empty, and a download of a removed key must throw
		// rather than return an empty stream.
		try {
			client.download("media/my app.apk");
			fail();
		} catch (HttpClientException e) {
			assertEquals("Item media/my app.apk not found", e.getMessage());
		}
	}

	@Test
	public void reservationIsCreatedReadListedUpdatedAndDeleted() throws Exception {
		ReservationsHttpClient client = new ReservationsHttpClient(_cloud.getAddress(), _credentials);
		// One device id with start 1000 and end 2000 gives exactly one reservation id.
		List<String> ids = client.createReservations(Collections.singletonList("D1"), 1000, 2000, "smoke");
		assertEquals(1, ids.size());
		ReservationResult info = client.reservationInfo(ids.get(0));
		assertEquals("D1", info.getValue("resourceId"));
		assertEquals("smoke", info.getValue("description"));
		// 1500 lies between the start 1000 and the end 2000, so the reservation is listed; 2500
		// lies after the end, so nothing is.
		assertEquals(1, client.listReservations(Collections.singletonList("D1"), 1500L, null).size());
		assertTrue(client.listReservations(Collections.singletonList("D1"), 2500L, null).isEmpty());
		assertEquals(1, client.getReservationsDetails("tester").size());
		// Only the end time is given; reservationInfo then reports it as the string "3000".
		assertEquals("success", client.updateReservation(ids.get(0), null, 3000L, null));
		assertEquals("3000", client.reservationInfo(ids.get(0)).getValue("endTime"));
		assertEquals("success", client.deleteReservation(ids.get(0)));
		// Deleting an id a second time must fail and name the id.
		try {
			client.deleteReservation(ids.get(0));
			fail();
		} catch (HttpClientException e) {
			assertEquals("No reservation " + ids.get(0), e.getMessage());
		}
	}

	@Test
	public void executionRunsACommandAndEndsOnce() throws Exception {
		// The handler joins the plain "text" parameter with the secured "key" parameter, so "a b"
		// and "&c" give "a b&c"; this shows a space and an ampersand survive in both maps.
		_cloud.commands.put("echo text", command -> command.param("text") + command.secured.get("key"));
		ExecutionsHttpClient client = new ExecutionsHttpClient(_cloud.getAddress(), _credentials);
		ScriptExecutionResult execution = client.startExecution("HttpClientsTest");
		assertTrue(execution.getReportKey().contains("HttpClientsTest"));
		Map<String, String> values = client.executeCommand(execution.getExecutionId(), "echo", "text",
				Collections.singletonMap("text", "a b"), Collections.singletonMap("key", "&c"));
		assertEquals("SUCCEEDED", client.getResponseValue(ScriptExecutionStatusParameter.FLOW_END_CODE, values));
		assertEquals("a b&c", client.getResponseValue(ScriptExecutionStatusParameter.RETURN_VALUE, values));
		// Passes null for the secured map; only the first six characters, the length of "<data>",
		// are compared.
		values = client.executeDataCommand(execution.getExecutionId(), "echo", "text",
				Collections.singletonMap("text", "<data>"), null);
		assertEquals("<data>", client.getResponseValue(ScriptExecutionStatusParameter.RETURN_VALUE, values).substring(0, 6));
		// This call answers "Success" with a capital S, unlike the "success" of the other clients;
		// a second end of the same execution must fail.
		assertEquals("Success", client.endExecution(execution.getExecutionId()));
		try {
			client.endExecution(execution.getExecutionId());
			fail();
		} catch (HttpClientException e) {
			assertEquals("Execution " + execution.getExecutionId() + " has ended", e.getMessage());
		}
	}

	@Test
	public void printedUrlHidesThePassword() {
		// The encoded value p%26q is masked whole, up to the next "&", and the rest of the query
		// is left as it was.
		String url = "http://h/services/x?operation=a&user=u&password=p%26q&responseformat=xml";
		assertEquals("http://h/services/x?operation=a&user=u&password=****&responseformat=xml", RequestUrlBuilder.getURLForPrinting(url));
	}

	@Test
	public void addressGetsProtocolAndTrailingSlash() {
		assertEquals("https://cloud.example/", new HttpClient("cloud.example", _credentials).getAddress());
		assertEquals("http://localhost:1/", new HttpClient("localhost:1", _credentials, HttpClient.LOCAL_PROTOCOL_PREFIX).getAddress());
		assertEquals("http://a/b/", new HttpClient("http://a/b/", _credentials).getAddress());
		assertEquals(HttpClient.DEFAULT_ADDRESS, new HttpClient(null, _credentials).getAddress());
	}
}
