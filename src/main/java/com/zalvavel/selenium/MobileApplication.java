/*
 * Base class for drivers of native mobile applications. It sends element lookups to the device
 * through a shared command channel and wraps each result in a subclass-built WebElement. A lookup
 * builds its parameter map in a fixed order: device parameters, optional scope parameters, locator
 * type and value, timeout and report options, scrolling options, and for scoped searches the root
 * locator. It then runs the find command and turns each returned path into an element.
 * Browser-only WebDriver features return empty values or throw UnsupportedOperationException.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.api.IMobileOptions;
import com.zalvavel.selenium.api.IMobileVisualAnalysisResult;
import com.zalvavel.selenium.api.IMobileWebDriver;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.by.ByMobileUtils;
import com.zalvavel.selenium.options.MobileIntentOptions;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.logging.Logs;

/**
 * Subclasses supply the element factory and the command object names; device identity, execution
 * id and response handling all come from the wrapped device.
 */
public abstract class MobileApplication extends MobileEntity implements IMobileWebDriver {
	
	/**
	 * Source of the command parameters, execution id, device id, logs and response processing used
	 * by every device call here.
	 */
	private MobileDevice _device;
	/**
	 * Backs both manage() and manageMobile(), so WebDriver-style and mobile-specific settings
	 * share one set of timeouts, report and scrolling options.
	 */
	private MobileOptions _options;
	/**
	 * Starts false and is only ever set to true by useControlIds(). There is no way to switch it
	 * back.
	 */
	private boolean _useControlUniqueIds = false;

	protected MobileApplication(HttpClientCollector clients, MobileDevice device) {
		super(clients);
		_device = device;
		// The options get a reference to this application, so they are built only after the device
		// field is assigned.
		_options = new MobileOptions(this);
	}

	/**
	 * findElementsImpl adds the lookup parameters to the map returned here.
	 */
	protected Map<String, String> getDeviceCommandParameters() {
		return _device.getDeviceCommandParameters();
	}

	protected String getExecutionId() {
		return _device.getExecutionId();
	}

	@Override
	protected String processResponse(String fullCommandName, Map<String, String> responseValues)
			throws HttpClientException {
		return _device.processResponse(fullCommandName, responseValues);
	}

	/**
	 * Only ByMobile locators can be translated into device parameters; any other By fails here
	 * with UnsupportedOperationException.
	 */
	ByMobile convertToByMobile(By by) {
		if (by instanceof ByMobile) {
			ByMobile byMobile = (ByMobile) by;
			return byMobile;
		}
		throw new UnsupportedOperationException("Find element by " + by + " is not supported.");
	}

	/**
	 * Read from the options on every call, so a change made through manage() applies to the next
	 * lookup.
	 */
	protected Integer getImplicitlyWait() {
		return _options.getMobileTimeouts().getImplicitlyWait();
	}

	protected Integer getPageLoadTimeout() {
		return _options.getMobileTimeouts().getPageLoadTimeout();
	}

	/**
	 * Native applications expose no windows, so the handle is always the empty string and the
	 * handle set is always a new empty set.
	 */
	public String getWindowHandle() {
		return "";
	}

	public Set<String> getWindowHandles() {
		return new HashSet<String>();
	}

	public WebDriver.Options manage() {
		return _options;
	}

	public IMobileOptions manageMobile() {
		return _options;
	}

	public Object executeAsyncScript(String script, Object... args) {
		throw new UnsupportedOperationException("execute async script operation is not supported.");
	}

	public void open(String applicationPackage, String applicationActivity, MobileIntentOptions intentOptions) {
		throw new UnsupportedOperationException("Open is not supported.");
	}

	public void open(String applicationPackage, String applicationActivity, MobileIntentOptions intentOptions, Boolean clearApplicationData) {
		throw new UnsupportedOperationException("Open is not supported.");
	}

	public void setUseAppWebView(boolean useAppWebView) {
		throw new UnsupportedOperationException("Use app web view is not supported.");
	}

	public void sync() {
		throw new UnsupportedOperationException("Sync is not supported.");
	}

	public void sync(String applicationPackage, String applicationActivity) {
		throw new UnsupportedOperationException("Sync is not supported.");
	}

	/**
	 * Always returns null.
	 */
	public IMobileVisualAnalysisResult getVisualAnalysisResult() {
		return null;
	}

	protected String getDeviceId() {
		return _device.getDeviceId();
	}

	public IMobileDevice getDevice() {
		return _device;
	}

	/**
	 * No-op hook that subclasses can override to add scope keys. It runs before the identification
	 * keys are added, so a scope key with the same name as an identification key is overwritten.
	 */
	protected void addScopesParameters(Map<String, String> params) {
	}

	protected boolean shouldUseControlIds() {
		return _useControlUniqueIds;
	}

	/**
	 * One-way switch that changes XPath lookups to skip the device query.
	 */
	public void useControlIds() {
		_useControlUniqueIds = true;
	}

	/**
	 * The locator itself decides how to search, with this application as the search context.
	 */
	public WebElement findElement(By by) {
		return by.findElement(this);
	}

	/**
	 * ByMobile locators go straight to the device query. The instanceof check means the conversion
	 * cannot throw here. Other locators run their own strategy against this context.
	 */
	public List<WebElement> findElements(By by) {
		if (by instanceof ByMobile) {
			ByMobile byMobile = convertToByMobile(by);
			return findElementsImpl(byMobile);
		}
		return by.findElements(this);
	}

	/**
	 * Each single-element finder runs the list query and keeps the first match. For example, three
	 * matches return the first one, and zero matches throw NoSuchElementException with "Element
	 * with by id 'x' wasn't found."
	 */
	public WebElement findElementById(String id) {
		List<WebElement> webElements = findElementsById(id);
		WebElement webElement = getSingleElement(webElements, "id", id);
		return webElement;
	}

	public List<WebElement> findElementsById(String id) {
		List<WebElement> webElements = findElementsImpl(ByMobile.id(id));
		return webElements;
	}

	public WebElement findElementByName(String name) {
		List<WebElement> webElements = findElementsByName(name);
		WebElement webElement = getSingleElement(webElements, "name", name);
		return webElement;
	}

	public List<WebElement> findElementsByName(String name) {
		List<WebElement> webElements = findElementsImpl(ByMobile.name(name));
		return webElements;
	}

	public WebElement findElementByCssSelector(String css) {
		throw new UnsupportedOperationException("Find element by css selector is not supported.");
	}

	public List<WebElement> findElementsByCssSelector(String css) {
		throw new UnsupportedOperationException("Find elements by css selector is not supported.");
	}

	public WebElement findElementByTagName(String tagName) {
		throw new UnsupportedOperationException("Find element by tag name is not supported.");
	}

	public List<WebElement> findElementsByTagName(String tagName) {
		throw new UnsupportedOperationException("Find elements by tag name is not supported.");
	}

	public WebElement findElementByXPath(String xpath) {
		List<WebElement> webElements = findElementsByXPath(xpath);
		WebElement webElement = getSingleElement(webElements, "xpath", xpath);
		return webElement;
	}

	/**
	 * With control ids on, the result always holds exactly one element, built without asking the
	 * device whether it exists. In that mode findElementByXPath never throws
	 * NoSuchElementException.
	 */
	public List<WebElement> findElementsByXPath(String xpath) {
		List<WebElement> webElements;
		if (shouldUseControlIds()) {
			// with control ids, the xpath is wrapped directly without querying the device
			webElements = new ArrayList<WebElement>(1);
			WebElement element = createWebElement(ByMobile.xpath(xpath));
			webElements.add(element);
		} else {
			webElements = findElementsImpl(ByMobile.xpath(xpath));
		}
		return webElements;
	}

	public WebElement findElementByLinkText(String text) {
		List<WebElement> webElements = findElementsByLinkText(text);
		WebElement webElement = getSingleElement(webElements, "text", text);
		return webElement;
	}

	public List<WebElement> findElementsByLinkText(String text) {
		List<WebElement> webElements = findElementsImpl(ByMobile.linkText(text));
		return webElements;
	}

	public WebElement findElementByPartialLinkText(String text) {
		List<WebElement> webElements = findElementsByPartialLinkText(text);
		WebElement webElement = getSingleElement(webElements, "partial text", text);
		return webElement;
	}

	public List<WebElement> findElementsByPartialLinkText(String text) {
		List<WebElement> webElements = findElementsImpl(ByMobile.partialLinkText(text));
		return webElements;
	}

	public WebElement findElementByClassName(String className) {
		List<WebElement> webElements = findElementsByClassName(className);
		WebElement webElement = getSingleElement(webElements, "class name", className);
		return webElement;
	}

	public List<WebElement> findElementsByClassName(String className) {
		List<WebElement> webElements = findElementsImpl(ByMobile.className(className));
		return webElements;
	}

	/**
	 * Unscoped search: a null root leaves the root keys out of the request.
	 */
	protected List<WebElement> findElementsImpl(ByMobile by) {
		return findElementsImpl(by, null);
	}

	/**
	 * Parameters are added in a fixed order, and the root keys go in last so they take precedence.
	 * An HttpClientException becomes an unchecked RuntimeException that keeps the original as its
	 * cause.
	 */
	List<WebElement> findElementsImpl(ByMobile by, ByMobile root) {
		Map<String, String> params = getDeviceCommandParameters();
		addScopesParameters(params);
		addElementIdentificationParameter(params, by);
		addScrollingOptions(params);

		if (root != null) {
			params.put(MobileConstants.ROOT_PARAM_NAME, ByMobileUtils.getValue(root));
			params.put(MobileConstants.ROOT_BY_PARAM_NAME, ByMobileUtils.getType(root));
		}

		try {
			String result = executeCommand(getExecutionId(), getElementObject(), MobileConstants.FIND_OPERATION, params);
			// The command's reply is parsed into one path string per match.
			List<String> elementPaths = getListResult(result);
			List<WebElement> elements = createWebElements(by, elementPaths);
			return elements;
		} catch (HttpClientException ex) {
			throw new RuntimeException("Failed to find web element", ex);
		}
	}

	/**
	 * A null path list gives an empty list, not an error. Each path turns into its own locator
	 * through createByForFindResult, so every element points at its specific match and not at the
	 * original query.
	 */
	List<WebElement> createWebElements(ByMobile byMobile, List<String> elementPaths) {
		List<WebElement> elements = new LinkedList<WebElement>();
		if (elementPaths != null) {
			for (String elementPath : elementPaths) {
				WebElement element = createWebElement(byMobile.createByForFindResult(elementPath));
				elements.add(element);
			}
		}
		return elements;
	}

	/**
	 * Find commands send the locator as the generic "by" and "value" keys. Compare
	 * addControlIdentificationParameter, which uses the native type itself as the key.
	 */
	protected void addElementIdentificationParameter(Map<String, String> params, ByMobile byMobile) {
		params.put(MobileConstants.BY_PARAM_NAME, ByMobileUtils.getType(byMobile));
		params.put(MobileConstants.VALUE_PARAM_NAME, ByMobileUtils.getValue(byMobile));
		addCommonIdentificationParameter(params);
	}

	/**
	 * Keys the value by the locator's native type. For example, a native type of "text" with value
	 * "OK" adds text=OK. The timeout and report options are added the same way as for find
	 * commands.
	 */
	protected void addControlIdentificationParameter(Map<String, String> params, ByMobile byMobile) {
		params.put(ByMobileUtils.getNativeType(byMobile), ByMobileUtils.getValue(byMobile));
		addCommonIdentificationParameter(params);
	}

	/**
	 * The implicit wait is sent as the command timeout, so the device applies it per command
	 * instead of the client polling.
	 */
	protected void addCommonIdentificationParameter(Map<String, String> params) {
		MobileOptionsUtils.addTimeoutCommandParameter(getImplicitlyWait(), params);
		MobileOptionsUtils.addReportOptions(manageMobile().reportOptions(), params);
	}

	/**
	 * Picks the first element when there are several. The by and value arguments only shape the
	 * error message.
	 */
	protected WebElement getSingleElement(List<WebElement> webElements, String by, String value) {
		if (webElements == null || webElements.isEmpty()) {
			throw new NoSuchElementException("Element with by " + by + " '" + value + "' wasn't found.");
		}
		return webElements.get(0);
	}

	/**
	 * Called once per matched path, and once per XPath lookup when control ids are on.
	 */
	public abstract WebElement createWebElement(ByMobile by);

	protected abstract String getControlObject();

	protected abstract String getElementObject();

	/**
	 * Device logs are shared by every application on the same device.
	 */
	Logs logs() {
		return _device.logs();
	}

	/**
	 * Scrolling settings are read from the options for each lookup.
	 */
	protected void addScrollingOptions(Map<String, String> params) {
		MobileOptionsUtils.addScrollingOptions(manageMobile().scrollingOptions(), params);
	}
}
