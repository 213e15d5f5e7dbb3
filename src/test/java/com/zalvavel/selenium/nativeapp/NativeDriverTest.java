package com.zalvavel.selenium.nativeapp;

import static org.junit.Assert.*;

import com.zalvavel.selenium.CloudTestBase;
import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.api.IMobileWebDriver;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.options.MobileIntentOptions;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

public class NativeDriverTest extends CloudTestBase {

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	public void nativeDriverOpensAnActivityAndWorksItsElements() throws Exception {
		IMobileDevice device = findDevice("Android");
		// The installed file is a fresh, empty temp file, and the test expects the identifier
		// stand.in.notes afterwards.
		device.installApplication(_folder.newFile("notes.apk").getPath());
		IMobileWebDriver notes = device.getNativeDriverByIdentifier("stand.in.notes");
		notes.open();
		MobileIntentOptions intent = new MobileIntentOptions();
		intent.setAction("android.intent.action.EDIT");
		intent.setData("notes://1");
		// The named activity is opened with an intent, and the intent's action can then be read
		// back as the property action.
		notes.open("stand.in.notes", ".EditActivity", intent);
		// sync waits until that package and activity are in front.
		notes.sync("stand.in.notes", ".EditActivity");
		assertEquals("android.intent.action.EDIT", notes.getProperty("action"));

		WebElement user = notes.findElement(ByMobile.id("user"));
		user.sendKeys("bob");
		// For native controls the typed text is read back as the element text.
		assertEquals("bob", user.getText());
		assertEquals("android.widget.EditText", user.getTagName());
		assertTrue(user.isDisplayed());
		assertEquals(new Point(0, 384), user.getLocation());
		WebElement ok = notes.findElement(By.linkText("OK"));
		ok.click();
		assertEquals("true", ok.getAttribute("focused"));
		// The page source lists the controls as XML with their attributes, here including the text
		// just typed.
		assertTrue(notes.getPageSource().contains("<control class=\"android.widget.EditText\" height=\"192\" id=\"user\" text=\"bob\""));

		notes.navigate().back();
		// Back leaves the edit activity, and the title control shows the package name.
		assertEquals("stand.in.notes", notes.findElement(ByMobile.id("title")).getText());
		notes.quit();
		notes.uninstall();
		assertFalse(device.isApplicationInstalled("stand.in.notes"));
	}

	@Test
	public void applicationOperationsNeedAnIdentifierAndActivitiesKeepTheirData() {
		IMobileDevice device = findDevice("Android");
		IMobileWebDriver app = device.getNativeDriver();
		// Without an identifier each of these must fail with a "Can't ... application without
		// identifier" message.
		for (Runnable operation : new Runnable[] {app::open, app::close, app::uninstall, app::quit}) {
			try {
				operation.run();
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Can't ") && e.getMessage().endsWith(" application without identifier"));
			}
		}
		// These failures happen in the client, so no application command reaches the cloud.
		assertFalse(_cloud.executions.get(_driver.getExecutionId()).commands.stream().anyMatch(c -> c.startsWith("application ")));

		app.open("com.example.mail", ".Inbox", null);
		app.findElement(ByMobile.id("user")).sendKeys("ann");
		try {
			app.sync(null, ".Compose");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("is not in front"));
		}
		// Reopening with false keeps the typed text; reopening with true starts the activity
		// fresh, and the text then reads null.
		app.open("com.example.mail", ".Inbox", null, false);
		assertEquals("ann", app.findElement(ByMobile.id("user")).getText());
		app.open("com.example.mail", ".Inbox", null, true);
		assertNull(app.findElement(ByMobile.id("user")).getText());
	}

	@Test
	public void controlIdsSkipTheFindAndOtherLocatorsAreRejected() {
		IMobileDevice device = findDevice("Android");
		IMobileWebDriver app = device.getNativeDriverByIdentifier("com.example.shop");
		app.open();
		app.useControlIds();
		// With control ids on, the XPath is used as the control's id: no element find is sent, and
		// typing goes out as application.control set.
		WebElement user = app.findElementByXPath("//control[@id='user']");
		user.sendKeys("carl");
		assertEquals("carl", user.getText());
		List<String> commands = _cloud.executions.get(_driver.getExecutionId()).commands;
		assertFalse(commands.contains("application.element find"));
		assertTrue(commands.contains("application.control set"));

		assertTrue(app.findElements(ByMobile.id("none")).isEmpty());
		try {
			app.findElement(ByMobile.className("android.widget.Switch"));
			fail();
		} catch (NoSuchElementException e) {
		}
		// CSS selectors, forward navigation and submit must throw UnsupportedOperationException on
		// a native app.
		for (Runnable operation : new Runnable[] {() -> app.findElement(By.cssSelector("a")), () -> app.navigate().forward(),
				() -> user.submit()}) {
			try {
				operation.run();
				fail();
			} catch (UnsupportedOperationException e) {
			}
		}
		app.close();
	}
}
