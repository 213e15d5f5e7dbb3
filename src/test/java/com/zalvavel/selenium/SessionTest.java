package com.zalvavel.selenium;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.zalvavel.httpclient.HttpClient;
import com.zalvavel.httpclient.MediaType;
import com.zalvavel.httpclient.utils.FileUtils;
import com.zalvavel.httpclient.utils.StreamUtils;
import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.api.IMobileReportStatus;
import com.zalvavel.selenium.options.MobileDeviceFindOptions;
import com.zalvavel.selenium.options.MobileDeviceOpenOptions;
import com.zalvavel.selenium.options.MobileReportAttachmentType;
import com.zalvavel.selenium.util.EclipseConnector;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.remote.DesiredCapabilities;

import stubs.cloud.CloudStandIn.Execution;
import stubs.ide.IdeStandIn;

public class SessionTest extends CloudTestBase {

	@Test
	public void sessionStartsAnExecutionNamedForItsCallerAndQuitEndsItOnce() {
		MobileDriver driver = new MobileDriver(_cloud.getAddress(), "tester", "secret");
		Execution execution = _cloud.executions.get(driver.getExecutionId());
		assertEquals(execution.reportKey, driver.getReportKey());
		assertEquals("sessionStartsAnExecutionNamedForItsCallerAndQuitEndsItOnce", execution.scriptName);
		driver.quit();
		driver.quit();
		assertTrue(execution.ended);
	}

	@Test
	public void sessionWithEclipseExecutionIdJoinsItAsAPlay() {
		DesiredCapabilities capabilities = new DesiredCapabilities();
		capabilities.setCapability("eclipseExecutionId", _driver.getExecutionId());
		MobileDriver play = new MobileDriver(_cloud.getAddress(), "tester", "secret", capabilities);
		Execution execution = _cloud.executions.get(play.getExecutionId());
		assertSame(_cloud.executions.get(_driver.getExecutionId()), execution.parent);
		assertEquals(execution.reportKey, play.getReportKey());
		play.quit();
		assertTrue(execution.ended);
		assertFalse(execution.parent.ended);
	}

	@Test
	public void defaultSessionTakesItsParametersFromTheIdeAndHandsThePlayBack() throws Exception {
		IdeStandIn ide = new IdeStandIn(_cloud.getAddress().replaceAll("/$", ""), "tester", "secret", _driver.getExecutionId());
		// The port is passed through a system property, which is process-wide, so the finally
		// block clears it again for the tests that follow.
		System.setProperty(EclipseConnector.PORT_PROPERTY, String.valueOf(ide.start()));
		try {
			MobileDriver driver = new MobileDriver();
			assertEquals(driver.getExecutionId(), ide.getReceivedExecutionId());
			Execution execution = _cloud.executions.get(driver.getExecutionId());
			assertEquals(_driver.getExecutionId(), execution.parent.id);
			driver.quit();
			assertTrue(execution.ended);
		} finally {
			System.clearProperty(EclipseConnector.PORT_PROPERTY);
			ide.stop();
		}
	}

	@Test
	public void devicesAreFoundByTheirProperties() {
		MobileDeviceFindOptions options = new MobileDeviceFindOptions();
		assertEquals(3, _driver.findDevices(options).size());
		options.setManufacturer("apple");
		assertEquals("9F8E7D6C", _driver.findDevice(options).getDeviceId());
		assertEquals("Galaxy S5", _driver.getDevice("0A1B2C3D").getProperty("model"));
		IMobileDevice device = _driver.obtainDevice(options, new MobileDeviceOpenOptions());
		assertEquals("9F8E7D6C", device.getDeviceId());
		// obtainDevice also opens the device it finds, and that shows up as a handset open command
		// in the session's execution.
		assertTrue(_cloud.executions.get(_driver.getExecutionId()).commands.contains("handset open"));
		options.setOs("Android");
		try {
			_driver.findDevice(options);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause().getMessage().contains("No device matches"));
		}
	}

	@Test
	public void mediaIsUploadedFromPathFileUrlAndBytesThenDownloadedAndDeleted() throws Exception {
		File file = File.createTempFile("media", ".png");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[] {1, 2});
		// A local path is uploaded under PRIVATE:selenium/ plus the file name, and that key is
		// returned.
		String key = _driver.uploadMedia(file.getPath());
		assertEquals("PRIVATE:selenium/" + file.getName(), key);
		assertArrayEquals(new byte[] {1, 2}, StreamUtils.read(_driver.downloadMedia(key)));
		_driver.uploadMedia("PUBLIC:b.png", file);
		_driver.uploadMedia("PUBLIC:c.png", new byte[] {3});
		assertArrayEquals(new byte[] {3}, StreamUtils.read(_driver.downloadMedia("PUBLIC:c.png")));
		// A value that is already a repository key comes back as given.
		assertEquals("PUBLIC:c.png", _driver.uploadMedia("PUBLIC:c.png"));
		// A path to a file that does not exist yields null instead of an exception.
		assertNull(_driver.uploadMedia(file.getPath() + ".missing"));
		// A throwaway HTTP server on a free port serves two bytes, so that upload from a URL can
		// be tested.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write(new byte[] {4, 5});
			exchange.close();
		});
		server.start();
		try {
			// The key takes its name from the last path segment of the URL, and the space appears
			// unescaped in it.
			String urlKey = _driver.uploadMedia("http://localhost:" + server.getAddress().getPort() + "/my image.png");
			assertEquals("PRIVATE:selenium/my image.png", urlKey);
			assertArrayEquals(new byte[] {4, 5}, StreamUtils.read(_driver.downloadMedia(urlKey)));
		} finally {
			server.stop(0);
		}
		_driver.deleteMedia(key);
		assertFalse(_cloud.repository.containsKey("media/" + key));
	}

	@Test
	public void reportIsDownloadedCommentedAndItsStatusFollowsFailures() throws Exception {
		_driver.addComment("first check");
		File report = FileUtils.writeReportToTempFile(_driver.downloadReport(MediaType.XML), _driver.getReportKey(), MediaType.XML);
		report.deleteOnExit();
		assertTrue(report.getName().endsWith(".xml"));
		assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains("<comment>first check</comment>"));
		// The single-test URL is built from the cloud address, reports/singleTest/ and the report
		// key.
		assertEquals(_cloud.getAddress() + "reports/singleTest/" + _driver.getReportKey(), _driver.getSingleTestReportUrl());
		assertEquals("Passed", _driver.getReportStatus().getStatus());
		IMobileDevice device = _driver.getDevice("0A1B2C3D");
		// Taking the screenshot adds one image attachment for this device to the report, and the
		// downloaded attachment must equal the bytes returned here.
		byte[] screenshot = device.getScreenshotAs(OutputType.BYTES);
		List<String> paths = _driver.getReportAttachmentPaths("0A1B2C3D", MobileReportAttachmentType.IMAGE);
		assertEquals(1, paths.size());
		assertArrayEquals(screenshot, StreamUtils.read(_driver.downloadReportAttachment(paths.get(0), MobileReportAttachmentType.IMAGE)));
		try {
			// Asking for a property the device lacks makes handset info fail, and that failure
			// turns the report status from Passed to Failed, with the failure text as the reason.
			device.getProperty("battery");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause().getMessage().endsWith(": Unknown property battery"));
		}
		IMobileReportStatus status = _driver.getReportStatus();
		assertEquals("Failed", status.getStatus());
		assertEquals("Unknown property battery", status.getFailureReason());
	}

	@Test
	public void proxyCapabilityRoutesTheClientsThroughTheProxy() throws Exception {
		AtomicInteger forwarded = new AtomicInteger();
		HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		proxy.createContext("/", exchange -> {
			forwarded.incrementAndGet();
			// Forwarding uses NO_PROXY so the proxy never sends requests through itself; a proxied
			// request carries the full target URL, which toURL turns into the destination.
			HttpURLConnection connection = (HttpURLConnection)exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (body.length > 0) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(body);
			}
			int code = connection.getResponseCode();
			// HttpURLConnection throws from getInputStream on error codes, so their bodies are
			// read from the error stream to pass the cloud's error replies through unchanged.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] reply = in.readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", connection.getContentType());
			exchange.sendResponseHeaders(code, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		proxy.start();
		DesiredCapabilities capabilities = new DesiredCapabilities();
		capabilities.setCapability("proxy", new MobileProxy("localhost", proxy.getAddress().getPort()));
		try {
			MobileDriver driver = new MobileDriver(_cloud.getAddress(), "tester", "secret", capabilities);
			driver.findDevices(new MobileDeviceFindOptions());
			driver.quit();
			// Three forwarded requests are expected, for the session start, the find and the quit;
			// any call that bypassed the proxy would lower the count.
			assertEquals(3, forwarded.get());
		} finally {
			// setProxy is called on the HttpClient class itself, so the proxy is shared state and
			// is cleared here so that later tests connect directly.
			HttpClient.setProxy(null);
			proxy.stop(0);
		}
	}
}
