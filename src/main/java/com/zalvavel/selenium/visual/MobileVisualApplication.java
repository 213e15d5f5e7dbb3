/*
 * Drives a device application through visual analysis rather than a DOM: elements are located by
 * on-screen text, by image, or by a visual relation between two locators. Text and image finds are
 * sent as device commands whose parameters combine device, timeout, report and visual analysis
 * options. Navigation, script, property and non-visual locator methods throw
 * UnsupportedOperationException. Responses handled by processResponse overwrite the stored
 * analysis result, which getVisualAnalysisResult returns, and found elements are
 * MobileVisualElement objects built from the locator that found them.
 */
package com.zalvavel.selenium.visual;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.MobileApplication;
import com.zalvavel.selenium.MobileDevice;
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

import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class MobileVisualApplication extends MobileApplication {
	
	/**
	 * Overwritten by processResponse on each response it handles, and null until the first one.
	 */
	private MobileVisualAnalysisResult _visualAnalysisResult;

	/**
	 * Package-private, so code outside this package goes through MobileVisualApplicationCreator.
	 */
	MobileVisualApplication(HttpClientCollector clients, MobileDevice device) {
		super(clients, device);
	}

	/**
	 * Browser-style and app lifecycle calls are not available for visual applications and throw
	 * UnsupportedOperationException.
	 */
	@Override
	public void get(String url) {
		throw new UnsupportedOperationException("Get is not supported.");
	}

	@Override
	public void open() {
		throw new UnsupportedOperationException("Open is not supported.");
	}

	public void close() {
		throw new UnsupportedOperationException("Close is not supported.");
	}

	@Override
	public void uninstall() {
		throw new UnsupportedOperationException("Uninstall is not supported.");
	}

	public WebDriver.Navigation navigate() {
		throw new UnsupportedOperationException("Navigate is not supported.");
	}

	public void quit() {
		throw new UnsupportedOperationException("Quit is not supported.");
	}

	@Override
	public void clean() {
		throw new UnsupportedOperationException("Clean is not supported.");
	}

	public Object executeScript(String script, Object... args) {
		throw new UnsupportedOperationException("Execute script is not supported.");
	}

	public String getCurrentUrl() {
		throw new UnsupportedOperationException("Get current url is not supported.");
	}

	/**
	 * Returns a new MobileVisualTargetLocator bound to this application on each call.
	 */
	public WebDriver.TargetLocator switchTo() {
		
		return new MobileVisualTargetLocator(this);
	}

	/**
	 * Reads the screen's text as the page source: device parameters are combined with report and
	 * screen text options and sent as a screen text data command. An HTTP failure is rethrown
	 * unchecked with the device id. No timeout parameter is added, unlike the find commands.
	 */
	public String getPageSource() {
		MobileScreenTextOptions options = manageMobile().visualOptions().screenTextOptions();
		Map<String, String> params = getDeviceCommandParameters();
		MobileOptionsUtils.addReportOptions(manageMobile().reportOptions(), params);
		MobileVisualTextOptionsUtils.addScreenTextParameters(options, params);
		
		try 
		{
			String text = executeDataCommand(getExecutionId(), "screen", "text", params);	
			
			return text;
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to get screen text for device " + getDeviceId(), ex);
		}
	}
	
	public String getTitle() {
		throw new UnsupportedOperationException("Get title is not supported.");
	}

	@Override
	public String getUserAgent() {
		throw new UnsupportedOperationException("Get user agent is not supported.");
	}

	/**
	 * Returns a list with at most one element. Text and image misses throw NoSuchElementException
	 * from the helpers instead of yielding an empty list, and any other locator type throws
	 * UnsupportedOperationException.
	 */
	@Override
	protected List<WebElement> findElementsImpl(ByMobile by) {
		List<WebElement> elements = new LinkedList<WebElement>();
		WebElement element = null;
		if(by instanceof ByMobileText)
		{
			element = findElementByLinkText(ByMobileUtils.getValue(by));
		}
		else if(by instanceof ByMobileImage)
		{
			element = findElementByImage(ByMobileUtils.getValue(by));
		}
		else if (by instanceof ByMobileVisualRelation)
		{
			ByMobileVisualRelation byMobile = (ByMobileVisualRelation) by;
			
			element = findElementByVisualRelation(byMobile);
		}
			
		else
		{
			throw new UnsupportedOperationException("Find elements by " + by + " is not supported.");
		}
		
		if(element != null)
		{
			elements.add(element);
		}
		
		
		return elements;
	}

	/**
	 * XPath, id and class name lookups throw UnsupportedOperationException, in line with
	 * findElementsImpl, which handles only text, image and visual relation locators.
	 */
	@Override
	public WebElement findElementByXPath(String xpath) {
		throw new UnsupportedOperationException("Find element by xpath is not supported.");
	}

	@Override
	public List<WebElement> findElementsByXPath(String xpath) {
		throw new UnsupportedOperationException("Find elements by xpath is not supported.");
	}

	@Override
	public WebElement findElementById(String id) {
		throw new UnsupportedOperationException("Find element by id is not supported.");
	}

	@Override
	public List<WebElement> findElementsById(String id) {
		throw new UnsupportedOperationException("Find elements by id is not supported.");
	}

	/**
	 * Names are searched as on-screen text; the plural form goes to findElementsByLinkText and so
	 * throws UnsupportedOperationException.
	 */
	@Override
	public WebElement findElementByName(String name) {
		return findElementByLinkText(name);
	}
	
	@Override
	public List<WebElement> findElementsByName(String name) {
		return findElementsByLinkText(name);
	}

	/**
	 * Builds text find parameters from the current text find options, asks the device whether the
	 * text is on screen, and on success returns an element built from a link text locator for that
	 * text.
	 */
	@Override
	public WebElement findElementByLinkText(String text) {
		MobileTextFindOptions textFindOptions = manageMobile().visualOptions().textFindOptions();
		Map<String, String> params = createTextFindParams(text, textFindOptions);
		boolean found = findText(text, params);
		if(found)
		{
			return createWebElement(ByMobile.linkText(text));
		}
		else
		{
			throw new NoSuchElementException("Element with text " + text + " wasn't found.");
		}
	}

	@Override
	public List<WebElement> findElementsByLinkText(String text) {
		throw new UnsupportedOperationException("Find elements by text is not supported.");
	}

	/**
	 * The image key is first passed through uploadMedia and replaced by its return value, which
	 * then serves both as the find content and in the image locator of the returned element.
	 */
	private WebElement findElementByImage(String imageKey) 
	{
		imageKey = this.getDevice().getMobileDriver().uploadMedia(imageKey);

		MobileImageFindOptions options = manageMobile().visualOptions().imageFindOptions();
		Map<String, String> params = createImageFindParams(imageKey, options);
		boolean found = findImage(imageKey, params);
		if(found)
		{
			return createWebElement(ByMobile.image(imageKey));
		}
		else
		{
			throw new NoSuchElementException("Element with image " + imageKey + " wasn't found.");			
		}
	}
	
	/**
	 * The reference is found first with relation options cleared, then the target with them in
	 * effect; neither result is kept, and the returned element is built from the whole relation
	 * locator.
	 */
	private WebElement findElementByVisualRelation(ByMobileVisualRelation byMobile)
	{
		findReferenceElement(byMobile);
		
		findElement(byMobile.getTargetElement());
		
		WebElement element = createWebElement(byMobile);
		return element;
	}

	/**
	 * Direction and inline are saved before being cleared, and the finally block puts them back on
	 * the shared options object even when the find throws.
	 */
	void findReferenceElement(ByMobileVisualRelation byMobile) {
		MobileVisualRelations visualRelationsOptions =
			manageMobile().visualOptions().genericOptions().visualRelations();
		MobileVisualRelationDirection direction = visualRelationsOptions.getDirection();
		MobileVisualRelationInline inline = visualRelationsOptions.getInline();
		// the reference element is found without the relation options, which are restored afterwards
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
	 * Partial text is searched exactly like full text; no partial matching is requested here.
	 */
	@Override
	public WebElement findElementByPartialLinkText(String text) {
		return findElementByLinkText(text);
	}

	@Override
	public List<WebElement> findElementsByPartialLinkText(String text) {
		return findElementsByLinkText(text);
	}

	@Override
	public WebElement findElementByClassName(String className) {
		throw new UnsupportedOperationException("Find element by class name is not supported.");
	}

	@Override
	public List<WebElement> findElementsByClassName(String className) {
		throw new UnsupportedOperationException("Find elements by class name is not supported.");
	}

	/**
	 * Tag names are searched as on-screen text, like names above, with the same plural behaviour.
	 */
	@Override
	public WebElement findElementByTagName(String tagName) {
		return findElementByLinkText(tagName);
	}

	@Override
	public List<WebElement> findElementsByTagName(String tagName) {
		return findElementsByLinkText(tagName);
	}

	@Override
	public String getProperty(String property) {
		throw new UnsupportedOperationException("Get page property is not supported.");
	}

	@Override
	public String getProperty(String property, String performance) {
		throw new UnsupportedOperationException("Get page property is not supported.");		
	}

	@Override
	public String getPerformanceProperty(
			MobileDOMPerformanceProperty performance) {
		throw new UnsupportedOperationException("Get performance property is not supported.");
	}

	/**
	 * Reflects the most recent response passed through processResponse, whichever command produced
	 * it.
	 */
	@Override
	public IMobileVisualAnalysisResult getVisualAnalysisResult() {
		return _visualAnalysisResult;
	}

	/**
	 * Sends a text find command and reads its boolean result; an HttpClientException becomes a
	 * RuntimeException naming the text and device.
	 */
	private boolean findText(String text, Map<String, String> params) 
	{
		try 
		{
			String result = executeCommand(getExecutionId(), "text", "find", params);
			Boolean success = getBooleanResult(result, "find result for text '" + text + "' on device " + getDeviceId());			
			return success;
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to perform find text with '" + text + "' on device " + getDeviceId(), ex);
		}	
	}
	
	/**
	 * Same flow as findText, but with the image find command and the uploaded image key.
	 */
	private boolean findImage(String imageKey, Map<String, String> params) 
	{
		try 
		{
			String result = executeCommand(getExecutionId(), "image", "find", params);
			Boolean success = getBooleanResult(result, "find result for image '" + imageKey + "' on device " + getDeviceId());			
			return success;
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to perform find image with '" + imageKey + "' on device " + getDeviceId(), ex);
		}	
	}

	/**
	 * Parameters are added in order: device parameters, the text as content, a timeout taken from
	 * the implicit wait, report options, then text analysis options. A null content fails the
	 * assertion before any parameter is built.
	 */
	Map<String, String> createTextFindParams(String content,
			MobileTextAnalysisOptions options) {
		
		assertParamNotNull("content", content);
		
		Map<String, String> params = getDeviceCommandParameters();

		params.put("content", content);
		MobileOptionsUtils.addTimeoutCommandParameter(getImplicitlyWait(), params);
		MobileOptionsUtils.addReportOptions(manageMobile().reportOptions(), params);
		MobileVisualTextOptionsUtils.addTextAnalysisParameters(options, params);
		
		return params;
	}

	/**
	 * Same layout as createTextFindParams, with the image key as content and image analysis
	 * options; the key is not null-checked here.
	 */
	Map<String, String> createImageFindParams(String imageKey,
			MobileImageAnalysisOptions options) {
		Map<String, String> params = getDeviceCommandParameters();
		
		params.put("content", imageKey);
		MobileOptionsUtils.addTimeoutCommandParameter(getImplicitlyWait(), params);
		MobileOptionsUtils.addReportOptions(manageMobile().reportOptions(), params);
		MobileVisualImageOptionsUtils.addImageAnalysisParameters(options, params);
		
		return params;
	}
	
	/**
	 * Stores the analysis values before delegating, so getVisualAnalysisResult reflects this
	 * response even if the superclass processing then throws.
	 */
	@Override
	protected String processResponse(String fullCommandName, Map<String, String> responseValues) throws HttpClientException {
		_visualAnalysisResult = MobileCommandOutputUtils.processAnalysisValues(responseValues);
		
		return super.processResponse(fullCommandName, responseValues);
	}
	
	/**
	 * Each visual element receives the shared HTTP clients, this application and the locator it
	 * was found with.
	 */
	@Override
	public WebElement createWebElement(ByMobile byMobile) {
		
		WebElement element = new MobileVisualElement(_httpClients, this, byMobile);
		return element;
	}
	
	@Override
	protected String getControlObject() {
		// not required for visual element finds
		return null;
	}
	
	@Override
	protected String getElementObject() {
		// not required for visual element finds
		return null;
	}
	
	@Override
	protected void addScrollingOptions(Map<String, String> params) {
		// no need to add anything
	}
	
	@Override
	public String toString() {
		return "Mobile visual application";
	}

}
