package com.zalvavel.selenium.dom;

import static org.junit.Assert.*;

import com.zalvavel.selenium.CloudTestBase;
import com.zalvavel.selenium.api.IMobileElement;
import com.zalvavel.selenium.api.IMobileWebDriver;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.options.MobileBrowserType;
import com.zalvavel.selenium.options.MobileDOMPerformanceProperty;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class DomDriverTest extends CloudTestBase {

	private static final String URL = "http://shop.test/catalog/index.html";

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	public void domDriverBrowsesAPageAndWorksItsElements() {
		// This time is taken before the page loads, so the performance timestamps can be checked
		// to fall between it and the end of the load.
		long start = System.currentTimeMillis();
		IMobileWebDriver page = findDevice("Android").get(URL);
		assertEquals(URL, page.getCurrentUrl());
		assertEquals("Page " + URL, page.getTitle());
		assertTrue(page.getPageSource().contains("<title>Page " + URL + "</title>"));
		assertEquals("Mozilla/5.0 (Android 4.4; Galaxy S5) StandIn/1.0", page.getUserAgent());
		// Both performance values are read as epoch milliseconds and must be in order: start,
		// first byte, load complete, now.
		long firstByte = Long.parseLong(page.getProperty("Performance", "first_byte"));
		long loaded = Long.parseLong(page.getPerformanceProperty(MobileDOMPerformanceProperty.PAGE_LOAD));
		assertTrue(start <= firstByte && firstByte <= loaded && loaded <= System.currentTimeMillis());

		WebElement form = page.findElement(By.id("login"));
		// A find from an element searches only that element's subtree: the form holds five inputs
		// but neither of the two links whose text contains 'page'.
		assertEquals(5, form.findElements(By.tagName("input")).size());
		assertTrue(form.findElements(By.partialLinkText("page")).isEmpty());
		assertEquals(2, page.findElements(By.partialLinkText("page")).size());
		assertEquals("home", page.findElement(ByMobile.linkText("Home page")).getAttribute("id"));
		assertEquals(URL, page.findElement(By.className("main")).getText());
		assertFalse(page.findElement(By.className("note")).isDisplayed());
		assertFalse(page.findElement(By.cssSelector("form #code")).isEnabled());
		page.findElement(By.linkText("Next page")).click();
		assertEquals("http://shop.test/catalog/next.html", page.getCurrentUrl());
		page.navigate().back();
		page.navigate().forward();
		// After back, forward and refresh the page is next.html again, which shows that the
		// history kept both pages.
		page.navigate().refresh();
		assertEquals("http://shop.test/catalog/next.html", page.getCurrentUrl());
		page.navigate().to("http://shop.test/catalog/index.html");

		WebElement user = form.findElement(By.name("user"));
		user.sendKeys("ann");
		// clear must empty the field first; otherwise value would read 'annbob'.
		user.clear();
		user.sendKeys("bob");
		assertEquals("bob", user.getAttribute("value"));
		((IMobileElement) page.findElement(By.xpath("//input[@type='password']"))).sendSecuredKeys("s3cret");
		assertEquals("s3cret", sent("0A1B2C3D", "webpage.element set").get("securedParam.text"));
		assertFalse(sent("0A1B2C3D", "webpage.element set").containsKey("text"));
		WebElement remember = form.findElement(By.cssSelector("input[type=checkbox]"));
		assertFalse(remember.isSelected());
		remember.click();
		assertTrue(remember.isSelected());
		// Submitting from a field submits its form, and the resulting URL lists the form's fields,
		// including the checked box as remember=on.
		user.submit();
		assertEquals("http://shop.test/catalog/login?user=bob&pass=s3cret&remember=on&code=A1", page.getCurrentUrl());

		page.sync();
		page.clean();
		try {
			page.navigate().back();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().endsWith("No page to go back to"));
		}
		// A closed page answers no command until open, and open here comes back on the last URL,
		// as the title shows.
		page.close();
		try {
			page.getTitle();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("No page is open"));
		}
		page.open();
		assertTrue(page.getTitle().endsWith("/login?user=bob&pass=s3cret&remember=on&code=A1"));
		page.quit();
		assertEquals("cloud", sent("0A1B2C3D", "browser close").get("browser"));
	}

	@Test
	public void frameScopesFollowTheScopesTheLastAnswerCarried() {
		IMobileWebDriver page = findDevice("iOS").get("http://shop.test/");
		WebDriver.TargetLocator to = page.switchTo();
		// parentFrame at the top level must be accepted without error.
		to.parentFrame();
		to.frame(0);
		assertEquals("http://shop.test/inner/index.html", page.getCurrentUrl());
		to.frame("inner");
		assertEquals("http://shop.test/inner/inner/index.html", page.getCurrentUrl());
		// Nested scopes are sent joined by a comma, outermost first, with each frame given as an
		// absolute XPath.
		assertEquals("/html[1]/body[1]/iframe[1],/html[1]/body[1]/iframe[1]", sent("9F8E7D6C", "webpage info").get("scope"));
		to.parentFrame();
		assertEquals("http://shop.test/inner/index.html", page.getCurrentUrl());

		// Scopes are kept per web view.
		page.manageMobile().domOptions().setWebViewIndex(2);
		// Web view 2 has its own scope list, still empty, so it shows the top page; going back to
		// the default view restores the inner frame.
		assertEquals("http://shop.test/", page.getCurrentUrl());
		page.manageMobile().domOptions().setWebViewIndex(null);
		assertEquals("http://shop.test/inner/index.html", page.getCurrentUrl());

		to.defaultContent();
		assertEquals("http://shop.test/", page.getCurrentUrl());
		// A frame can also be chosen by its iframe element.
		to.frame(page.findElement(By.tagName("iframe")));
		page.findElement(By.id("user")).sendKeys("in frame");
		assertEquals("in frame", page.findElement(By.id("user")).getAttribute("value"));
		// A page load answers no scopes, so the next command goes to the new page's top.
		page.findElement(By.linkText("Next page")).click();
		assertEquals("http://shop.test/inner/next.html", page.getCurrentUrl());
		assertNull(sent("9F8E7D6C", "webpage info").get("scope"));
	}

	@Test
	public void executeScriptResolvesElementsInArgumentsAndResult() throws Exception {
		IMobileWebDriver page = findDevice("Android").get("http://shop.test/");
		WebElement user = page.findElement(By.cssSelector("form > input"));
		// The arguments go through as given: the element is sent by reference, lists and maps keep
		// their nesting, and the element inside the map is resolved as well.
		List<?> result = (List<?>) page.executeScript("return arguments;", user, "bob", 3, Arrays.asList(true), Map.of("field", user));
		assertEquals("user", ((WebElement) result.get(0)).getAttribute("id"));
		// Numbers come back as Long, so the int 3 returns as 3L.
		assertEquals(Arrays.asList("bob", 3L, Arrays.asList(true)), result.subList(1, 4));
		assertEquals("user", ((WebElement) ((Map<?, ?>) result.get(4)).get("field")).getAttribute("name"));
		WebElement heading = (WebElement) page.executeScript("return document.getElementById('heading')");
		assertEquals("http://shop.test/", heading.getText());
		// A script without a return statement yields null.
		assertNull(page.executeScript("window.scrollTo(0, 0)"));

		// A script in a file is uploaded and run from the repository.
		java.io.File script = _folder.newFile("title.js");
		Files.writeString(script.toPath(), "return document.title");
		// A path to an existing file is run as a script from the repository, not as source text.
		assertEquals("Page http://shop.test/", page.executeScript(script.getPath()));
		assertEquals("PRIVATE:selenium/title.js", sent("0A1B2C3D", "webpage execute").get("repositoryFile"));
	}

	@Test
	public void optionsReachTheCommandsAndControlIdsSkipTheFind() {
		// The BlackBerry device with the OS browser; the browser type appears in commands as
		// browser=os.
		IMobileWebDriver page = findDevice("BlackBerry").getDOMDriver(MobileBrowserType.OS);
		page.open();
		page.get("http://shop.test/");
		assertEquals("os", sent("5B5B5B5B", "browser goto").get("browser"));
		page.getTitle();
		// appWebView is left out until setUseAppWebView is called.
		assertFalse(sent("5B5B5B5B", "webpage info").containsKey("appWebView"));

		// The implicit wait becomes timeout in seconds (5), and the page load timeout becomes
		// pageTimeout, with 2 minutes giving 120.
		page.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS).pageLoadTimeout(2, TimeUnit.MINUTES);
		page.manageMobile().reportOptions().setScreenshot(true);
		page.manageMobile().scrollingOptions().setScrolling(true);
		page.manageMobile().scrollingOptions().setMaxScroll(3);
		page.manageMobile().domOptions().setWebViewIndex(1);
		page.setUseAppWebView(true);
		page.findElement(By.id("go")).click();
		Map<String, String> find = sent("5B5B5B5B", "webpage.element find");
		// Each expected parameter is written as name=value and split, so the value sent under that
		// name can be compared.
		for (String param : new String[] {"timeout=5", "pageTimeout=120", "screenshot=true", "scrolling=true", "maxscroll=3", "webView=1", "appWebView=true", "validateScope=yes"}) {
			assertEquals(param, param.split("=")[1], find.get(param.split("=")[0]));
		}
		assertEquals("5", sent("5B5B5B5B", "webpage.element click").get("timeout"));
		page.sync();
		// sync waits for the page load timeout, 120, not for the implicit wait.
		assertEquals("120", sent("5B5B5B5B", "browser sync").get("timeout"));
		page.getTitle();
		// This compares the map's string form, so adding or dropping a parameter, or changing the
		// order toString gives, fails it.
		assertEquals("{handsetId=5B5B5B5B, validateScope=yes, appWebView=true, property=docTitle, timeout=120, screenshot=true, webView=1}",
				sent("5B5B5B5B", "webpage info").toString());

		page.useControlIds();
		// With control ids on, finds send no command: the command count must be the same after
		// both finds, even for an element that does not exist.
		int commands = _cloud.executions.get(_driver.getExecutionId()).commands.size();
		WebElement user = page.findElementByXPath("//input[@id='user']");
		WebElement missing = page.findElementByXPath("//table");
		assertEquals(commands, _cloud.executions.get(_driver.getExecutionId()).commands.size());
		user.sendKeys("ann");
		assertEquals("ann", user.getAttribute("value"));
		// Later actions send the XPath itself as controlId, without scope validation.
		assertEquals("//input[@id='user']", sent("5B5B5B5B", "webpage.control info").get("controlId"));
		assertFalse(sent("5B5B5B5B", "webpage.control info").containsKey("validateScope"));
		try {
			missing.getText();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().endsWith("No element by xpath //table"));
		}
	}

	@Test
	public void unsupportedOperationsAndMissingElementsThrow() {
		IMobileWebDriver page = findDevice("Android").get("http://shop.test/");
		WebElement user = page.findElement(By.id("user"));
		// Each of these must throw UnsupportedOperationException; any other exception escapes the
		// loop and fails the test.
		Runnable[] unsupported = {() -> page.executeAsyncScript("return 1"), page::uninstall, () -> page.switchTo().alert(),
				() -> page.manage().addCookie(new Cookie("a", "b")), () -> page.open("a", "b", null), () -> user.getCssValue("color")};
		for (Runnable operation : unsupported) {
			try {
				operation.run();
				fail();
			} catch (UnsupportedOperationException e) {
				// expected
			}
		}
		// Missing elements raise NoSuchElementException for standard locators, for ByMobile
		// locators and for finds inside an element, while findElements returns an empty list.
		Runnable[] missing = {() -> page.findElement(By.id("missing")), () -> page.findElement(ByMobile.xpath("//table")),
				() -> user.findElement(By.tagName("a"))};
		for (Runnable find : missing) {
			try {
				find.run();
				fail();
			} catch (NoSuchElementException e) {
				// expected
			}
		}
		assertTrue(page.findElements(By.name("missing")).isEmpty());
		// Switching to a frame index that does not exist, or to an element that is not a frame,
		// fails with the current scope list in the message, which is empty at the top.
		for (Runnable frame : new Runnable[] {() -> page.switchTo().frame(1), () -> page.switchTo().frame(page.findElement(By.id("heading")))}) {
			try {
				frame.run();
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to switch from scopes [] with By.xpath: "));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> sent(String deviceId, String command) {
		return ((Map<String, Map<String, String>>) _cloud.devices.get(deviceId).state.get("browser sent")).get(command);
	}
}
