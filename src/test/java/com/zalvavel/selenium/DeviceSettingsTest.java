/*
 * Checks the device settings of the driver (location, domains, network, virtual network, vitals,
 * reservations, timers, timezone) and a few acting commands. Each test calls IMobileDevice methods
 * and then reads what the server device recorded in its state map, or reads the values back
 * through the driver. CloudTestBase keeps one server for the whole class and builds a new driver
 * for each test, and findDevice picks the device by its OS. The private stand helper maps a device
 * to the server's record by its id, so a test can look past the driver at the raw parameters that
 * arrived.
 */
package com.zalvavel.selenium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalvavel.httpclient.utils.StreamUtils;
import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.api.IMobileReservations;
import com.zalvavel.selenium.api.IMobileVirtualNetwork;
import com.zalvavel.selenium.api.IMobileVitals;
import com.zalvavel.selenium.options.MobileDeviceSetupOptions;
import com.zalvavel.selenium.options.MobileDeviceVital;
import com.zalvavel.selenium.options.MobileDeviceVitalOptions;
import com.zalvavel.selenium.options.MobileReportAttachmentType;
import com.zalvavel.selenium.options.MobileVirtualNetworkOptions;
import com.zalvavel.selenium.output.MobileReservationInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.openqa.selenium.html5.Location;

import stubs.cloud.CloudStandIn.Device;

public class DeviceSettingsTest extends CloudTestBase {

	@Test
	public void locationIsSetReadBackAndResetToTheDevicesOwn() {
		IMobileDevice device = findDevice("Android");
		// The server stores the location as "latitude,longitude" text.
		device.getLocations().setLocation(new MobileCoordinatesLocation(32.08, -34.78));
		assertEquals("32.08,-34.78", stand(device).state.get("location"));
		MobileCoordinatesLocation read = device.getLocations().getLocation();
		assertEquals(32.08, read.getLatitude(), 0);
		assertEquals(-34.78, read.getLongitude(), 0);

		// A Selenium Location with altitude 300 is accepted, but it reads back with altitude 0, so
		// only latitude and longitude are kept.
		device.getLocations().setLocation(new Location(10.5, 20.25, 300));
		Location location = device.getLocations().location();
		assertEquals(10.5, location.getLatitude(), 0);
		assertEquals(20.25, location.getLongitude(), 0);
		assertEquals(0, location.getAltitude(), 0);

		// Reset returns to the device's own coordinates; toString prints them as
		// "latitude,longitude".
		device.getLocations().resetLocation();
		assertEquals("42.3601,-71.0589", device.getLocations().getLocation().toString());

		// The shortcut methods on the device itself behave like those reached through
		// getLocations.
		device.setLocation(new MobileCoordinatesLocation(1.5, 2.5));
		assertEquals("1.5,2.5", device.getLocation().toString());
		device.resetLocation();
		assertEquals("42.3601,-71.0589", device.getLocation().toString());
	}

	@Test
	public void domainsAreSetAndReset() {
		IMobileDevice device = findDevice("Android");
		// Each set adds one host-to-address entry. Reset leaves an empty map under "domains"
		// rather than removing the key.
		device.getDomains().set("shop.example.test", "10.0.0.7");
		device.getDomains().set("api.example.test", "10.0.0.8");
		assertEquals(Map.of("shop.example.test", "10.0.0.7", "api.example.test", "10.0.0.8"), stand(device).state.get("domains"));
		device.getDomains().reset();
		assertEquals(Map.of(), stand(device).state.get("domains"));
	}

	@Test
	public void networkSettingsAreReadBackAsSet() {
		IMobileDevice device = findDevice("iOS");
		// A null setting is not sent at all, so only wifi and data reach the device.
		device.setNetworkSettings(new MobileNetworkSettings(true, false, null));
		assertEquals(Map.of("wifi", "true", "data", "false"), stand(device).state.get("network"));
		MobileNetworkSettings settings = device.getNetworkSettings();
		assertEquals(true, settings.getWifi());
		assertEquals(false, settings.getData());
		assertNull(settings.getAirplaneMode());

		// Setting only airplane mode keeps wifi and data from the earlier call, so toString lists
		// all three.
		device.setNetworkSettings(new MobileNetworkSettings(null, null, true));
		assertEquals("wifi=true,data=false,airplanemode=true", device.getNetworkSettings().toString());
	}

	@Test
	public void virtualNetworkStartsUpdatesAndStops() {
		IMobileDevice device = findDevice("Android");
		IMobileVirtualNetwork network = device.getVirtualNetwork();
		MobileVirtualNetworkOptions options = new MobileVirtualNetworkOptions();
		options.setLatency(100);
		options.setPacketLoss(5);
		options.setBandwidth(512);
		// The update mode does not show up in the recorded state; only latency, packetLoss and
		// bandwidth do.
		options.setUpdateMode("left.from.before");
		network.start(options);
		assertEquals(Map.of("latency", "100", "packetLoss", "5", "bandwidth", "512"), stand(device).state.get("vnetwork"));

		MobileVirtualNetworkOptions update = new MobileVirtualNetworkOptions();
		update.setLatency(250);
		// An update with only latency set changes latency to 250 and keeps packet loss 5 and
		// bandwidth 512.
		network.update(update);
		assertEquals(Map.of("latency", "250", "packetLoss", "5", "bandwidth", "512"), stand(device).state.get("vnetwork"));

		// Stop removes the "vnetwork" key entirely. A later update then fails with a
		// RuntimeException whose cause carries the server message, ending in the device id.
		network.stop();
		assertFalse(stand(device).state.containsKey("vnetwork"));
		try {
			network.update(update);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().endsWith("No vnetwork running on 0A1B2C3D"));
		}
	}

	@Test
	public void vitalsAreCollectedUntilStoppedAndReported() throws IOException {
		IMobileDevice device = findDevice("BlackBerry");
		IMobileVitals vitals = device.getVitals();
		// The three overloads take the interval directly (5), not at all (recorded as ""), or from
		// options (10); each vital is recorded by its lower-case name.
		vitals.startCollecting(List.of(MobileDeviceVital.CPU, MobileDeviceVital.MEMORY), 5);
		vitals.startCollecting(List.of(MobileDeviceVital.BATTERY));
		MobileDeviceVitalOptions options = new MobileDeviceVitalOptions();
		options.setInterval(10);
		vitals.startCollecting(List.of(MobileDeviceVital.NETWORK), options);
		assertEquals(Map.of("cpu", "5", "memory", "5", "battery", "", "network", "10"), stand(device).state.get("vitals"));

		// Stopping one vital removes only that entry; stopping with null removes them all, key
		// included.
		vitals.stopCollecting(List.of(MobileDeviceVital.CPU));
		assertEquals(Map.of("memory", "5", "battery", "", "network", "10"), stand(device).state.get("vitals"));
		vitals.stopCollecting(null);
		assertFalse(stand(device).state.containsKey("vitals"));

		// Two VITALS attachments are expected; the first is CSV with a header row and the cpu row
		// at interval 5.
		List<String> paths = _driver.getReportAttachmentPaths(device.getDeviceId(), MobileReportAttachmentType.VITALS);
		assertEquals(2, paths.size());
		assertEquals("monitor,interval\ncpu,5\n",
				new String(StreamUtils.read(_driver.downloadReportAttachment(paths.get(0), MobileReportAttachmentType.VITALS))));
	}

	@Test
	public void reservationsOfTheDeviceAreCreatedUpdatedListedAndDeleted() {
		IMobileDevice device = findDevice("Android");
		IMobileReservations reservations = device.getReservations();
		String id = reservations.createReservation(1000000L, 2000000L);
		// A reservation on the iOS device as well, so the single result below shows that the
		// listing is limited to this device.
		findDevice("iOS").getReservations().createReservation(1000000L, 2000000L);

		// A null start keeps 1000000, and the end moves to 3000000.
		reservations.updateReservation(id, null, 3000000L);
		MobileReservationInfo info = reservations.getReservationInfo(id);
		assertEquals(id, info.getReservationId());
		assertEquals("0A1B2C3D", info.getDeviceId());
		assertEquals(1000000L, (long) info.getStartTime());
		assertEquals(3000000L, (long) info.getEndTime());
		assertEquals("tester", info.getReservedTo());

		List<MobileReservationInfo> listed = reservations.getReservationsInfo(null, null);
		assertEquals(1, listed.size());
		assertEquals(id, listed.get(0).getReservationId());
		// A first bound of 3500000 lies after the end 3000000, so nothing is listed.
		assertEquals(0, reservations.getReservationsInfo(3500000L, null).size());

		reservations.deleteReservation(id);
		assertTrue(reservations.getReservationsInfo(null, null).isEmpty());
	}

	@Test
	public void timersAreThoseOfTheLastCommand() {
		IMobileDevice device = findDevice("Android");
		// findDevice has already sent a command, yet the device has no timers until a command goes
		// through the device itself, such as getTimezone.
		assertNull(device.getTimers());
		device.getTimezone();
		assertTrue(device.getTimers().getElapsedTimer() >= 0);
		assertTrue(device.getTimers().getDeviceTimer() >= 0);
	}

	@Test
	public void actingCommandsReachTheDeviceWithTheirParameters() {
		IMobileDevice device = findDevice("iOS");
		device.lockScreen(3);
		device.openNotifications();
		device.runApplicationInBackground(7);
		device.call();
		device.sms("hello there");
		MobileDeviceSetupOptions setup = new MobileDeviceSetupOptions();
		setup.setLanguage("fr");
		setup.setLocale("fr_CA");
		device.setup(setup);

		Map<String, Object> state = stand(device).state;
		assertEquals(Map.of("timeout", "3"), state.get("screen lock"));
		assertEquals(Map.of(), state.get("notifications open"));
		assertEquals(Map.of("timeout", "7"), state.get("application background"));
		assertEquals(Map.of(), state.get("gateway call"));
		assertEquals(Map.of("text", "hello there"), state.get("gateway sms"));
		assertEquals(Map.of("language", "fr", "locale", "fr_CA"), state.get("handset setup"));
	}

	@Test
	public void timezoneIsSetReadBackAndResetToTheDevicesOwn() {
		IMobileDevice device = findDevice("iOS");
		// The iOS device starts in Europe/London, and reset brings it back there after Asia/Tokyo.
		assertEquals("Europe/London", device.getTimezone());
		device.setTimezone("Asia/Tokyo");
		assertEquals("Asia/Tokyo", device.getTimezone());
		device.resetTimezone();
		assertEquals("Europe/London", device.getTimezone());
	}

	@Test
	public void badSettingsFailAndANullTimezoneSendsNoCommand() {
		IMobileDevice device = findDevice("BlackBerry");
		// The server's command list for this driver's execution; after findDevice it holds only
		// "handset select".
		List<String> commands = _cloud.executions.get(_driver.getExecutionId()).commands;
		try {
			// A null zone is refused before any request, so the command list stays unchanged.
			device.setTimezone(null);
			fail();
		} catch (RuntimeException e) {
			assertEquals("timezone can't be null", e.getMessage());
		}
		assertEquals(List.of("handset select"), commands);
		try {
			// An unknown zone is sent but fails; the message names the zone and the device, and
			// the zone stays America/Toronto.
			device.setTimezone("Mars/Olympus");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Failed to set timezone Mars/Olympus for device 5B5B5B5B", e.getMessage());
		}
		assertEquals("America/Toronto", device.getTimezone());
		try {
			// Reading network settings fails on this BlackBerry device with a message naming the
			// device id.
			device.getNetworkSettings();
			fail();
		} catch (RuntimeException e) {
			assertEquals("Failed to get network settings for device 5B5B5B5B", e.getMessage());
		}
	}

	/**
	 * Looks up the server's record of the device by its id, giving its state and properties.
	 */
	private Device stand(IMobileDevice device) {
		return _cloud.devices.get(device.getDeviceId());
	}
}
