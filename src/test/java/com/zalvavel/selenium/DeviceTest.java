/*
 * Drives device-level commands of the driver (lifecycle, rotation, screenshots, application
 * install, properties, logs, audio and files) and checks each one against what the CloudStandIn
 * server recorded. The records are the device's state and properties maps, the server's media
 * repository and the command list of the execution. Files for upload come from a TemporaryFolder.
 * The repository keys show that an upload is stored under "media/PRIVATE:selenium/" plus the file
 * name unless a key is given. Helpers look up the server device, write a temporary file, list the
 * entries of a zip and assert that an action fails with a given message prefix.
 */
package com.zalvavel.selenium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.options.MobileApplicationInstallOptions;
import com.zalvavel.selenium.options.MobileDeviceCloseOptions;
import com.zalvavel.selenium.options.MobileDeviceHomeOptions;
import com.zalvavel.selenium.options.MobileDeviceOpenOptions;
import com.zalvavel.selenium.options.MobileDeviceProperty;
import com.zalvavel.selenium.options.MobileReportAttachmentType;
import com.zalvavel.selenium.options.MobileScreenshotOptions;
import com.zalvavel.selenium.options.rotate.MobileDeviceRotateOptions;
import com.zalvavel.selenium.options.rotate.MobileDeviceRotateState;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.ScreenOrientation;
import org.openqa.selenium.logging.LogEntry;

import stubs.cloud.CloudStandIn.Device;

public class DeviceTest extends CloudTestBase {

	/**
	 * JUnit makes a new folder for each test and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	public void lifecycleCommandsCarryTheirOptions() {
		IMobileDevice device = findDevice("Android");
		MobileDeviceOpenOptions open = new MobileDeviceOpenOptions();
		// wait=false is sent as "nowait", the home timeout goes out as "handset ready", and close
		// home=true as "home"="true".
		open.setWait(false);
		device.open(open);
		MobileDeviceHomeOptions home = new MobileDeviceHomeOptions();
		home.setTimeout(5);
		device.home(home);
		device.reboot();
		device.recover();
		MobileDeviceCloseOptions close = new MobileDeviceCloseOptions();
		close.setHome(true);
		device.close(close);

		Map<String, Object> state = stand(device).state;
		assertEquals(Map.of("wait", "nowait"), state.get("handset open"));
		assertEquals(Map.of("timeout", "5"), state.get("handset ready"));
		assertEquals(Map.of(), state.get("handset reboot"));
		assertEquals(Map.of(), state.get("handset recover"));
		assertEquals(Map.of("home", "true"), state.get("handset close"));
		// Close leaves "open" false; open() without options sends an empty parameter map and sets
		// it back to true.
		assertEquals(false, state.get("open"));
		device.open();
		assertEquals(Map.of(), state.get("handset open"));
		assertEquals(true, state.get("open"));
	}

	@Test
	public void rotationChangesTheOrientationAndWindowSizeIsTheResolution() {
		IMobileDevice device = findDevice("iOS");
		// Rotation writes the lower-case orientation to the device property "position", which
		// getOrientation reads back.
		device.rotate(ScreenOrientation.LANDSCAPE);
		assertEquals("landscape", stand(device).properties.get("position"));
		assertEquals(ScreenOrientation.LANDSCAPE, device.getOrientation());
		MobileDeviceRotateOptions options = new MobileDeviceRotateOptions();
		options.setState(MobileDeviceRotateState.PORTRAIT);
		device.rotate(options);
		assertEquals(ScreenOrientation.PORTRAIT, device.getOrientation());

		// The window size of the native driver is this iOS device's resolution, 750 by 1334.
		assertEquals(new Dimension(750, 1334), device.getNativeDriver().manage().window().getSize());
	}

	@Test
	public void screenshotIsTheImageStoredUnderTheKeySent() throws IOException {
		IMobileDevice device = findDevice("Android");
		// The first screenshot is stored under "media/PRIVATE:selenium/" plus the execution id and
		// ".jpg", and the same bytes are returned; they decode as a 108 by 192 image.
		byte[] bytes = device.getScreenshotAs(OutputType.BYTES);
		assertArrayEquals(_cloud.repository.get("media/PRIVATE:selenium/" + _driver.getExecutionId() + ".jpg"), bytes);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		assertEquals(108, image.getWidth());
		assertEquals(192, image.getHeight());
		// BASE64 needs the MIME decoder, and FILE is read back from disk; both must equal the byte
		// form.
		assertArrayEquals(bytes, Base64.getMimeDecoder().decode(device.getScreenshotAs(OutputType.BASE64)));
		assertArrayEquals(bytes, Files.readAllBytes(device.getScreenshotAs(OutputType.FILE).toPath()));

		MobileScreenshotOptions options = new MobileScreenshotOptions();
		// With a repository key the image is stored under "media/" plus that key instead.
		options.setRepositoryKey("PUBLIC:shots/home.png");
		assertArrayEquals(bytes, device.getScreenshotAs(OutputType.BYTES, options));
		assertTrue(_cloud.repository.containsKey("media/PUBLIC:shots/home.png"));
		// Four screenshots were taken in this test, so four IMAGE attachments are expected.
		assertEquals(4, _driver.getReportAttachmentPaths(device.getDeviceId(), MobileReportAttachmentType.IMAGE).size());
	}

	@Test
	public void installedApplicationsAreFoundByNameAndIdentifierUntilReset() throws IOException {
		IMobileDevice device = findDevice("Android");
		MobileApplicationInstallOptions options = new MobileApplicationInstallOptions();
		// The options form adds instrumentation and a certificate with its password; the second
		// call's two booleans are recorded as instrument false and fullscreen true.
		options.setInstrument(true);
		options.setCertificate(file("dev.p12", "certificate"));
		options.setCertificatePassword("p4ss");
		device.installApplication(file("Calc.apk", "calculator"), options);
		device.installApplication(file("Notes.apk", "notes"), false, true);

		// The application and the certificate are both uploaded under "PRIVATE:selenium/" by their
		// file names.
		assertArrayEquals("calculator".getBytes(), _cloud.repository.get("media/PRIVATE:selenium/Calc.apk"));
		assertArrayEquals("certificate".getBytes(), _cloud.repository.get("media/PRIVATE:selenium/dev.p12"));
		Map<?, ?> applications = (Map<?, ?>) stand(device).state.get("applications");
		assertEquals(Map.of("file", "PRIVATE:selenium/Notes.apk", "instrument", "false", "fullscreen", "true", "identifier", "stand.in.notes"),
				applications.get("Notes"));
		Map<?, ?> calc = (Map<?, ?>) applications.get("Calc");
		assertEquals("true", calc.get("instrument"));
		assertEquals("PRIVATE:selenium/dev.p12", calc.get("certificate.file"));
		// The password travels as a secured parameter, so it is recorded only under the "secured:"
		// prefix and never under the plain key.
		assertEquals("p4ss", calc.get("secured:certificate.password"));
		assertFalse(calc.containsKey("certificate.password"));
		// Names and identifiers come in the order Calc, Notes, and isApplicationInstalled accepts
		// either a name or an identifier.
		assertEquals(List.of("Calc", "Notes"), device.getApplicationNames());
		assertEquals(List.of("stand.in.calc", "stand.in.notes"), device.getApplicationIdentifiers());
		assertTrue(device.isApplicationInstalled("Notes"));
		assertTrue(device.isApplicationInstalled("stand.in.calc"));
		assertFalse(device.isApplicationInstalled("Mail"));

		// After the reset Calc is no longer found.
		device.resetApplications();
		assertFalse(device.isApplicationInstalled("Calc"));
	}

	@Test
	public void propertiesAreReadByNameAndByEnum() {
		IMobileDevice device = findDevice("BlackBerry");
		// A free-form property name and a MobileDeviceProperty value both read string values.
		assertEquals("Z10", device.getProperty("model"));
		assertEquals("BlackBerry", device.getProperty(MobileDeviceProperty.OS));
		assertEquals("1280", device.getProperty(MobileDeviceProperty.RESOLUTION_HEIGHT));
	}

	@Test
	public void deviceLogHasALinePerCommandAndDebugLogsStartAndStop() {
		IMobileDevice device = findDevice("iOS");
		device.home();
		device.startDebugLogs();
		assertEquals(true, stand(device).state.get("debugLogs"));
		device.stopDebugLogs();
		assertEquals(false, stand(device).state.get("debugLogs"));

		String[] lines = device.getLog().split("\n");
		assertEquals(4, lines.length);	// handset select, handset ready, debug start, debug stop
		// An iOS line has the form "Mon dd hh:mm:ss model CloudCommand[n] <Notice>: Executed
		// command".
		assertTrue(lines[1].matches("\\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d iPhone-6 CloudCommand\\[\\d+\\] <Notice>: Executed handset ready"));
		// getLog(2) keeps the last two lines; the earlier getLog was itself logged as "handset
		// log", so that is now the last line.
		String[] tail = device.getLog(2).split("\n");
		assertEquals(2, tail.length);
		assertTrue(tail[1].endsWith("Executed handset log"));
	}

	@Test
	public void deviceLogEntriesTakeTheTimeOfTheirLineByTheDeviceOs() {
		// Each OS writes a different time format. Formatting the first entry's timestamp with its
		// OS pattern must give text found in the line, which shows the timestamp was parsed with
		// the matching pattern.
		String[][] formats = {{"Android", "MM-dd HH:mm:ss.SSS"}, {"iOS", "MMM dd HH:mm:ss"}, {"BlackBerry", "EEE MMM dd HH:mm:ss yyyy"}};
		for (String[] format : formats) {
			IMobileDevice device = findDevice(format[0]);
			device.home();
			List<LogEntry> entries = device.logs().get("device").getAll();
			LogEntry first = entries.get(0);
			String time = new SimpleDateFormat(format[1]).format(new Date(first.getTimestamp()));
			assertTrue(first.getMessage() + " at " + time, first.getMessage().contains(time));
			// An Android message line ("Executed handset select") has no time of its own and takes its header's
			for (LogEntry entry : entries) {
				assertEquals(entry.getMessage(), first.getTimestamp(), entry.getTimestamp());
			}
			// Only the "device" log type exists; "performance" gives null.
			assertNull(device.logs().get("performance"));
		}

		// MobileLogs.main prints to System.out, which is captured here and restored in finally so
		// a failure cannot leave it redirected; three non-empty lines are expected.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			MobileLogs.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(3, printed.toString().trim().split("\n").length);
	}

	@Test
	public void audioIsUploadedAndInjected() throws IOException {
		IMobileDevice device = findDevice("Android");
		// The audio is uploaded under its file name, and true is sent as wait="wait".
		device.injectAudio(file("hello.wav", "audio"), true);
		assertArrayEquals("audio".getBytes(), _cloud.repository.get("media/PRIVATE:selenium/hello.wav"));
		assertEquals(Map.of("key", "PRIVATE:selenium/hello.wav", "wait", "wait"), stand(device).state.get("audio"));
	}

	/**
	 * The deprecated shortcuts on the device are checked next to the getFiles forms.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void filesArePutGotAndDeleted() throws IOException {
		IMobileDevice device = findDevice("BlackBerry");
		// A local path is uploaded as a file, while byte arrays go straight to the device; b.txt
		// leaves no repository entry.
		device.getFiles().putFile(file("a.txt", "alpha"), "/store/a.txt");
		device.getFiles().putFile("beta".getBytes(), "/store/docs/b.txt");
		device.putFile("gamma".getBytes(), "/store/docs/c.txt");
		assertEquals(List.of("/store/a.txt", "/store/docs/b.txt", "/store/docs/c.txt"), List.copyOf(((Map<?, ?>) stand(device).state.get("files")).keySet()));
		assertFalse(_cloud.repository.containsKey("media/PRIVATE:selenium/b.txt"));

		// getFile without a key keeps no repository copy, while the keyed form stores one under
		// "media/PUBLIC:kept/c.txt".
		assertEquals("alpha", new String(device.getFiles().getFile("/store/a.txt", OutputType.BYTES)));
		assertFalse(_cloud.repository.containsKey("media/PRIVATE:selenium/a.txt"));
		assertEquals("gamma", new String(device.getFile("/store/docs/c.txt", "PUBLIC:kept/c.txt", OutputType.BYTES)));
		assertTrue(_cloud.repository.containsKey("media/PUBLIC:kept/c.txt"));
		// getFolder returns a zip whose entry names are relative to the folder.
		assertEquals(List.of("b.txt", "c.txt"), zipNames(device.getFiles().getFolder("/store/docs", OutputType.BYTES)));
		assertEquals(List.of("b.txt", "c.txt"), zipNames(device.getFolder("/store/docs", OutputType.BYTES)));

		device.getFiles().deleteFile("/store/docs/b.txt");
		device.deleteFile("/store/a.txt");
		// After b.txt and a.txt are deleted, c.txt still reads, and reading a.txt fails with a
		// message that starts with its path.
		assertEquals("gamma", new String(device.getFile("/store/docs/c.txt", OutputType.BYTES)));
		try {
			device.getFiles().getFile("/store/a.txt", OutputType.BYTES);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to get file '/store/a.txt'"));
		}
	}

	@Test
	public void argumentsThatCannotBeSentFailBeforeAnyCommand() {
		IMobileDevice device = findDevice("Android");
		// Counting the commands before and after shows that these checks fail on the client,
		// before any request.
		List<String> commands = _cloud.executions.get(_driver.getExecutionId()).commands;
		int sent = commands.size();
		expectFailure("outputType can't be null", () -> device.getScreenshotAs(null));
		expectFailure("Unsupported orientation null", () -> device.rotate((ScreenOrientation) null));
		expectFailure("application can't be null", () -> device.installApplication(null, true));
		expectFailure("file can't be null", () -> device.injectAudio(null));
		assertEquals(sent, commands.size());

		// A position the rotate states do not name is no orientation
		Map<String, String> properties = stand(device).properties;
		// An unknown value makes getOrientation fail; finally puts "portrait" back so other tests
		// on this server device see a valid position.
		properties.put("position", "upside-down");
		try {
			expectFailure("Got unknown orientation upside-down", device::getOrientation);
		} finally {
			properties.put("position", "portrait");
		}
	}

	/**
	 * Looks up the server's record of the device by its id.
	 */
	private Device stand(IMobileDevice device) {
		return _cloud.devices.get(device.getDeviceId());
	}

	/**
	 * Writes the content as UTF-8 and returns the path, because the upload methods take file
	 * paths.
	 */
	private String file(String name, String content) throws IOException {
		File file = new File(_folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	/**
	 * Reads entries until getNextEntry gives null; try-with-resources closes the stream.
	 */
	private static List<String> zipNames(byte[] zip) throws IOException {
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (java.util.zip.ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				names.add(entry.getName());
			}
		}
		return names;
	}

	/**
	 * fail throws an AssertionError, which is not a RuntimeException, so it passes the catch; the
	 * caught message must start with the expected prefix.
	 */
	private static void expectFailure(String message, Runnable action) {
		try {
			action.run();
			fail("Expected: " + message);
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}
}
