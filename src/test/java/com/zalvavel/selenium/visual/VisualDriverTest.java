package com.zalvavel.selenium.visual;

import static org.junit.Assert.*;

import com.zalvavel.selenium.CloudTestBase;
import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.api.IMobileWebDriver;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.options.visual.MobileRegion;
import com.zalvavel.selenium.options.visual.MobileVisualRelationDirection;
import com.zalvavel.selenium.options.visual.MobileVisualRelations;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

public class VisualDriverTest extends CloudTestBase {

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	public void visualDriverFindsTextImageAndRelationsOnTheScreen() throws Exception {
		IMobileDevice device = findDevice("iOS");
		IMobileWebDriver app = device.getNativeDriverByIdentifier("com.example.login");
		app.open();
		IMobileWebDriver visual = device.getVisualDriver();

		WebElement label = visual.findElement(By.linkText("User"));
		// The last visual find leaves its analysis result, including the matched region, readable
		// afterwards.
		MobileRegion region = visual.getVisualAnalysisResult().getRegion();
		assertEquals(133, region.getTopValue());
		assertEquals(750, region.getWidthValue());
		label.sendKeys("dana");
		assertEquals("dana", label.getText());
		// These numbers agree with the centre of a region 750 wide and 133 high at top 133: 750 /
		// 2 = 375 across and 133 + 133 / 2 = 199 down, using integer division.
		assertEquals(new Point(375, 199), label.getLocation());
		assertEquals(new Dimension(750, 133), label.getSize());
		// The visual page source is the screen text, one item per line, starting with the app
		// identifier.
		assertEquals("com.example.login\nUser\ndana\nOK", visual.getPageSource());

		File image = _folder.newFile("ok.png");
		Files.write(image.toPath(), new byte[] {1, 2, 3});
		// Finding by image first uploads the file to the repository under PRIVATE:selenium/ plus
		// its name.
		WebElement button = visual.findElement(ByMobile.image(image.getPath()));
		assertArrayEquals(new byte[] {1, 2, 3}, _cloud.repository.get("media/PRIVATE:selenium/ok.png"));
		button.click();
		// The click on the image match lands on the native OK control, which the native driver
		// then reports as focused.
		assertEquals("true", app.findElement(ByMobile.id("ok")).getAttribute("focused"));

		// The relation direction is a visual option kept on the driver, and it applies to the
		// relation find that follows.
		visual.manageMobile().visualOptions().genericOptions().visualRelations().setDirection(MobileVisualRelationDirection.ABOVE);
		WebElement field = visual.findElement(ByMobile.visualRelation(ByMobile.linkText("OK"), ByMobile.linkText("dana")));
		// The field found by the relation lies 133 lower than the label's 199, which is one region
		// height.
		assertEquals(new Point(375, 332), field.getLocation());
		field.sendKeys("eve");
		assertEquals("eve", app.findElement(ByMobile.id("user")).getText());
		app.close();
	}

	@Test
	public void visualFindsFailWithoutAMatchAndOtherLocatorsAreRejected() {
		IMobileDevice device = findDevice("iOS");
		IMobileWebDriver app = device.getNativeDriverByIdentifier("com.example.maps");
		app.open();
		IMobileWebDriver visual = device.getVisualDriver();
		MobileVisualRelations relations = visual.manageMobile().visualOptions().genericOptions().visualRelations();
		relations.setDirection(MobileVisualRelationDirection.ABOVE);
		// Neither text that is absent nor a relation that does not hold under ABOVE finds an
		// element.
		for (By by : new By[] {ByMobile.linkText("Nothing"), ByMobile.visualRelation(ByMobile.linkText("User"), ByMobile.linkText("OK"))}) {
			try {
				visual.findElement(by);
				fail();
			} catch (NoSuchElementException e) {
			}
		}
		// A failed find leaves the direction as it was set; setting it to null clears it for the
		// finds below.
		assertEquals(MobileVisualRelationDirection.ABOVE, relations.getDirection());
		relations.setDirection(null);
		WebElement label = visual.findElement(ByMobile.linkText("User"));
		// Id locators, findElements and isDisplayed are not supported by the visual driver.
		for (Runnable operation : new Runnable[] {() -> visual.findElement(ByMobile.id("user")), () -> visual.findElements(By.linkText("OK")),
				() -> label.isDisplayed()}) {
			try {
				operation.run();
				fail();
			} catch (UnsupportedOperationException e) {
			}
		}
		app.close();
	}
}
