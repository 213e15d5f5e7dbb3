package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.api.IMobileVisualAnalysisResult;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.by.ByMobileImage;
import com.zalvavel.selenium.by.ByMobileText;
import com.zalvavel.selenium.by.ByMobileUtils;
import com.zalvavel.selenium.by.ByMobileVisualRelation;
import com.zalvavel.selenium.options.MobileDOMPerformanceProperty;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.options.visual.MobileVisualRelationDirection;
import com.zalvavel.selenium.options.visual.MobileVisualRelationInline;
import com.zalvavel.selenium.options.visual.MobileVisualRelations;
import com.zalvavel.selenium.options.visual.image.MobileImageAnalysisOptions;
import com.zalvavel.selenium.options.visual.image.MobileImageFindOptions;
import com.zalvavel.selenium.options.visual.image.MobileVisualImageOptionsUtils;
import com.zalvavel.selenium.options.visual.text.MobileScreenTextOptions;
import com.zalvavel.selenium.options.visual.text.MobileTextAnalysisOptions;
import com.zalvavel.selenium.options.visual.text.MobileTextFindOptions;
import com.zalvavel.selenium.options.visual.text.MobileVisualTextOptionsUtils;
import com.zalvavel.selenium.output.MobileCommandOutputUtils;
import com.zalvavel.selenium.output.MobileVisualAnalysisResult;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * A mobile visual application represents an application running on a mobile device on which visual
 * commands can be sent. The visual application driver only support visual related commands in contrast
 * to the general application driver which serves all commands for the application.
 * 
 */
public class MobileVisualApplication extends MobileApplication {

	/**
	 * Analysis values from the most recent command response. processResponse overwrites them on
	 * every command this application sends, so elements read them right after a fresh find to get
	 * their own region.
	 */
	private MobileVisualAnalysisResult _visualAnalysisResult;

	/**
	 * Creates a new mobile visual application instance for the given device.
	 * 
	 * @param httpClients the collector for all http clients
	 * @param device the device for the application 
	 */
	MobileVisualApplication(HttpClientCollector httpClients, MobileDevice device) {
		super(httpClients, device);
	}

	/**
	 * Not supported
	 */
	public void get(String url) {
		throw new UnsupportedOperationException("Get is not supported.");
	}

	/**
	 * Not supported
	 */
	public void open() {
		throw new UnsupportedOperationException("Open is not supported.");
	}

	/**
	 * Not supported
	 */
	public void close() {
		throw new UnsupportedOperationException("Close is not supported.");
	}

	/**
	 * Not supported
	 */
	public void uninstall() {
		throw new UnsupportedOperationException("Uninstall is not supported.");
	}

	/**
	 * Not supported
	 */
	public WebDriver.Navigation navigate() {
		throw new UnsupportedOperationException("Navigate is not supported.");
	}

	/**
	 * Not supported
	 */
	public void quit() {
		throw new UnsupportedOperationException("Quit is not supported.");
	}

	/**
	 * Not supported
	 */
	public void clean() {
		throw new UnsupportedOperationException("Clean is not supported.");
	}

	/**
	 * Not supported
	 */
	public void sync() {
		throw new UnsupportedOperationException("Sync is not supported.");
	}

	/**
	 * Not supported
	 */
	public Object executeScript(String script, Object... args) {
		throw new UnsupportedOperationException("Execute script is not supported.");
	}

	/**
	 * Not supported
	 */
	public String getCurrentUrl() {
		throw new UnsupportedOperationException("Get current url is not supported.");
	}

	/**
	 * Gets the target locator for the visual application without really moving the focus to a
	 * content or a window.
	 * 
	 * @return a target locator
	 */
	public WebDriver.TargetLocator switchTo() {
		// A new locator is created on each call. It always hands back this application, so focus
		// never moves.
		return new MobileVisualTargetLocator(this);
	}

	/**
	 * Returns the text recognised on the current screen, not markup. Screen text options and
	 * report options go into the same parameter map. HTTP failures become unchecked exceptions
	 * naming the device.
	 */
	public String getPageSource() {
		MobileScreenTextOptions options = manageMobile().visualOptions().screenTextOptions();
		Map<String, String> params = getDeviceCommandParameters();
		MobileOptionsUtils.addReportOptions(manageMobile().reportOptions(), params);
		MobileVisualTextOptionsUtils.addScreenTextParameters(options, params);
		try {
			String text = executeDataCommand(getExecutionId(), "screen", "text", params);
			return text;
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to get screen text for device " + getDeviceId(), ex);
		}
	}

	/**
	 * Not supported
	 */
	public String getTitle() {
		throw new UnsupportedOperationException("Get title is not supported.");
	}

	/**
	 * Not supported
	 */
	public String getUserAgent() {
		throw new UnsupportedOperationException("Get user agent is not supported.");
	}

	/**
	 * At most one element is returned. The find methods throw NoSuchElementException on a miss, so
	 * a missing match surfaces as that exception rather than an empty list.
	 */
	@Override
	List<WebElement> findElementsImpl(By by) {
		List<WebElement> elements = new LinkedList<WebElement>();
		WebElement element = null;
		if (by instanceof ByMobileText) {
			ByMobileText byMobile = (ByMobileText)by;
			String text = ByMobileUtils.getValue(byMobile);
			element = findElementByLinkText(text);
		} else if (by instanceof ByMobileImage) {
			ByMobileImage byMobile = (ByMobileImage)by;
			String imageKey = ByMobileUtils.getValue(byMobile);
			element = findElementByImage(imageKey);
		} else if (by instanceof ByMobileVisualRelation) {
			ByMobileVisualRelation byMobile = (ByMobileVisualRelation)by;
			element = findElementByVisualRelation(byMobile);
		} else {
			throw new UnsupportedOperationException("Find elements by " + by + " is not supported.");
		}
		if (element != null) {
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Not supported
	 */
	public WebElement findElementByXPath(String xpath) {
		throw new UnsupportedOperationException("Find element by xpath is not supported.");
	}

	/**
	 * Not supported
	 */
	public List<WebElement> findElementsByXPath(String xpath) {
		throw new UnsupportedOperationException("Find elements by xpath is not supported.");
	}

	/**
	 * A successful find yields an element that only holds the locator. Every later action on it
	 * searches the screen again.
	 */
	public WebElement findElementByLinkText(String text) {
		MobileTextFindOptions textFindOptions = manageMobile().visualOptions().textFindOptions();
		Map<String, String> params = createTextFindParams(text, textFindOptions);
		boolean found = findText(text, params);
		if (found) {
			return createWebElement(ByMobile.linkText(text));
		}
		throw new NoSuchElementException("Element with text " + text + " wasn't found.");
	}

	/**
	 * Not supported
	 */
	public List<WebElement> findElementsByLinkText(String text) {
		throw new UnsupportedOperationException("Find elements by text is not supported.");
	}

	/**
	 * Finds an element by its image key
	 * 
	 * @param imageKey the key of the image
	 * @return the found element
	 */
	private WebElement findElementByImage(String imageKey) {
		// The key is replaced by the uploaded media key before searching, and that uploaded key is
		// what the returned element stores.
		imageKey = getDevice().getMobileDriver().uploadMedia(imageKey);
		MobileImageFindOptions options = manageMobile().visualOptions().imageFindOptions();
		Map<String, String> params = createImageFindParams(imageKey, options);
		boolean found = findImage(imageKey, params);
		if (found) {
			return createWebElement(ByMobile.image(imageKey));
		}
		throw new NoSuchElementException("Element with image " + imageKey + " wasn't found.");
	}

	/**
	 * Finds an element by a visual relation.
	 * 
	 * @param byMobile Visual relation locator
	 * @return the element for the visual relation
	 */
	private WebElement findElementByVisualRelation(ByMobileVisualRelation byMobile) {
		// The reference is found first, then the target, which is searched with the relation
		// options back in effect. The returned element keeps the whole relation locator, so each
		// later action repeats both searches.
		findReferenceElement(byMobile);
		findElement(byMobile.getTargetElement());
		WebElement element = createWebElement(byMobile);
		return element;
	}

	/**
	 * Package-private so elements can reuse it before acting on a relation target. Direction and
	 * inline are cleared so the reference itself is searched without the relation constraints.
	 * They are then restored, even when the reference is not found, so the following target
	 * search applies them.
	 */
	void findReferenceElement(ByMobileVisualRelation byMobile) {
		MobileVisualRelations visualRelationsOptions = manageMobile().visualOptions().genericOptions().visualRelations();
		MobileVisualRelationDirection direction = visualRelationsOptions.getDirection();
		MobileVisualRelationInline inline = visualRelationsOptions.getInline();
		visualRelationsOptions.setDirection(null);
		visualRelationsOptions.setInline(null);
		try {
			findElement(byMobile.getReferenceElement());
		} finally {
			visualRelationsOptions.setDirection(direction);
			visualRelationsOptions.setInline(inline);
		}
	}

	/**
	 * Same as an exact text find. How text is matched is decided by the text find options, not by
	 * this method.
	 */
	public WebElement findElementByPartialLinkText(String text) {
		return findElementByLinkText(text);
	}

	/**
	 * Delegates to the list variant, which always throws UnsupportedOperationException.
	 */
	public List<WebElement> findElementsByPartialLinkText(String text) {
		return findElementsByLinkText(text);
	}

	/**
	 * Not supported
	 */
	public WebElement findElementByClassName(String className) {
		throw new UnsupportedOperationException("Find element by tag name is not supported.");
	}

	/**
	 * Not supported
	 */
	public List<WebElement> findElementsByClassName(String className) {
		throw new UnsupportedOperationException("Find elements by class name is not supported.");
	}

	/**
	 * Not supported
	 */
	public String getProperty(String property) {
		throw new UnsupportedOperationException("Get page property is not supported.");
	}

	/**
	 * Not supported
	 */
	public String getProperty(String property, String performance) {
		throw new UnsupportedOperationException("Get page property is not supported.");
	}

	/**
	 * Not supported
	 */
	public String getPerformanceProperty(MobileDOMPerformanceProperty performance) {
		throw new UnsupportedOperationException("Get performance property is not supported.");
	}

	public IMobileVisualAnalysisResult getVisualAnalysisResult() {
		return _visualAnalysisResult;
	}

	/**
	 * Finds a text
	 * 
	 * @param text the text to find
	 * @param params the params for the text find
	 * @return true if the find text completed successfully, otherwise false
	 */
	private boolean findText(String text, Map<String, String> params) {
		try {
			String result = executeCommand(getExecutionId(), "text", "find", params);
			// A false result is returned as is, and findElementByLinkText turns it into
			// NoSuchElementException.
			Boolean success = getBooleanResult(result, "find result for text '" + text + "' on device " + getDeviceId());
			return success;
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform find text with '" + text + "' on device " + getDeviceId(), ex);
		}
	}

	/**
	 * Finds an image
	 * 
	 * @param imageKey the key of the image to find
	 * @param params the params for the image find
	 * @return true if the find image completed successfully, otherwise false
	 */
	private boolean findImage(String imageKey, Map<String, String> params) {
		try {
			String result = executeCommand(getExecutionId(), "image", "find", params);
			Boolean success = getBooleanResult(result, "find result for image '" + imageKey + "' on device " + getDeviceId());
			return success;
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to perform find image with '" + imageKey + "' on device " + getDeviceId(), ex);
		}
	}

	/**
	 * Creates the find params for the given text. It will include a command timeout parameter and
	 * report parameters.
	 * 
	 * @param content the text
	 * @param options the text analysis and generic options
	 * @return the map with the parameters
	 */
	Map<String, String> createTextFindParams(String content, MobileTextAnalysisOptions options) {
		// Text content must not be null. The image variant below has no such check.
		assertParamNotNull("content", content);
		Map<String, String> params = getDeviceCommandParameters();
		params.put("content", content);
		// The implicit wait is passed on as the command timeout. There is no client-side retry
		// loop here.
		MobileOptionsUtils.addTimeoutCommandParameter(getImplicitlyWait(), params);
		MobileOptionsUtils.addReportOptions(manageMobile().reportOptions(), params);
		MobileVisualTextOptionsUtils.addTextAnalysisParameters(options, params);
		return params;
	}

	/**
	 * Creates the find params for the given image. It will include a command timeout parameter and
	 * report parameters.
	 * 
	 * @param imageKey the image key
	 * @param options the image analysis options
	 * @return the map with the parameters
	 */
	Map<String, String> createImageFindParams(String imageKey, MobileImageAnalysisOptions options) {
		// Shared by image find and image click. Unlike the text variant, imageKey is not
		// null-checked.
		Map<String, String> params = getDeviceCommandParameters();
		params.put("content", imageKey);
		MobileOptionsUtils.addTimeoutCommandParameter(getImplicitlyWait(), params);
		MobileOptionsUtils.addReportOptions(manageMobile().reportOptions(), params);
		MobileVisualImageOptionsUtils.addImageAnalysisParameters(options, params);
		return params;
	}

	@Override
	String processResponse(String fullCommandName, Map<String, String> responseValues) throws HttpClientException {
		// The result is stored before delegating, so this response's analysis is kept even if the
		// base processing then throws. Each command replaces the previous result.
		_visualAnalysisResult = MobileCommandOutputUtils.processAnalysisValues(responseValues);
		return super.processResponse(fullCommandName, responseValues);
	}

	/**
	 * Creates a web element in the application with the given by
	 * 
	 * @param byMobile the by for the web element
	 * @return the created web element
	 */
	@Override
	WebElement createWebElement(ByMobile byMobile) {
		// Only wraps the locator. No device command is sent.
		WebElement element = new MobileVisualElement(_httpClients, this, byMobile);
		return element;
	}

	/**
	 * Not supported
	 */
	@Override
	String getControlObject() {
		return null;
	}

	/**
	 * Not supported
	 */
	@Override
	String getElementObject() {
		return null;
	}

	/**
	 * Not supported
	 */
	@Override
	void addScrollingOptions(Map<String, String> params) {
		// Do nothing
	}

	@Override
	public String toString() {
		return "Mobile visual application";
	}
}
