/*
 * Drives a mobile browser or an app web view through remote commands: navigation and lifecycle go
 * to the "browser" object, script execution and property reads go to "webpage", and frame
 * switching goes to "webpage.frame". For each web view index it keeps a stack of frame scopes in
 * _scopes. frameImpl sends the switch, processResponse rewrites the current stack from any scopes
 * count in a response, parentFrame pops the stack and defaultContent clears it locally, and
 * addScopesParameters sends it, scope.1 first, with script, property and frame commands. Command
 * methods build device parameters, add options, execute, and rethrow HttpClientException as
 * RuntimeException.
 */
package com.zalvavel.selenium.dom;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.MobileApplication;
import com.zalvavel.selenium.MobileDevice;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.options.MobileBrowserType;
import com.zalvavel.selenium.options.MobileDOMPerformanceProperty;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;
import com.zalvavel.selenium.util.MobileExecuteScriptArgumentConverter;
import com.zalvavel.selenium.util.MobileExecuteScriptResultConverter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.BeanToJsonConverter;
import org.openqa.selenium.remote.JsonToBeanConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileDOMApplication extends MobileApplication 
{
	/**
	 * Browser type added by addBrowserParameter, so it is sent only on goto, open and close.
	 */
	private MobileBrowserType _type;
	/**
	 * Frame scope stacks keyed by web view index. The front of each deque holds the
	 * highest-numbered scope from the last response, and that is the entry parentFrame removes.
	 */
	private Map<Integer, Deque<String>> _scopes; 
	/**
	 * Null until setUseAppWebView is called, so until then no web view choice is sent.
	 */
	private Boolean _useAppWebView;

	/**
	 * Response key for how many scopes follow as scope.1 to scope.N. When a response lacks it, the
	 * stacks stay untouched.
	 */
	private static final String SCOPES_COUNT_PARAMETER = "scopes";
	/**
	 * Request parameter name for the scope list, and also the prefix of the numbered response keys
	 * built by scopesKey.
	 */
	private static final String SCOPE_PARAMETER_NAME = "scope";
	private static final String SCOPE_VALIDATE_PARAMETER_NAME = "validateScope";

	private static final Logger _logger = LoggerFactory.getLogger(MobileDOMApplication.class);
	
	MobileDOMApplication(HttpClientCollector clients, MobileDevice device, MobileBrowserType type)
	{
		super(clients, device);

		_type = type;
		_scopes = new HashMap<>();
	}

	/**
	 * _type and _scopes are set before get runs, because get sends the browser type and the goto
	 * command is issued during construction.
	 */
	MobileDOMApplication(HttpClientCollector clients, MobileDevice device, MobileBrowserType type, String url)
	{
		super(clients, device);

		_type = type;
		_scopes = new HashMap<>();
		get(url);
	}

	/**
	 * Sends a browser goto with the url and the browser type.
	 */
	@Override
	public void get(String url) 
	{
		try {
			Map<String, String> params = getDeviceCommandParameters();
			MobileOptionsUtils.addStringCommandParameter("url", url, params);
			addBrowserParameter(params);
			executeCommand(getExecutionId(), "browser", "goto", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to naviagte to url " + url, ex);
		}
	}
	
	@Override
	public void open()
	{
		try {
			Map<String, String> params = getDeviceCommandParameters();
			addBrowserParameter(params);
			executeCommand(getExecutionId(), "browser", "open", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to open browser", ex);
		}
	}
	
	/**
	 * Closes the browser with the same parameters as open. quit calls only this.
	 */
	public void close()
	{
		try {
			Map<String, String> params = getDeviceCommandParameters();
			addBrowserParameter(params);
			executeCommand(getExecutionId(), "browser", "close", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to close browser", ex);
		}
	}

	/**
	 * The value is only stored here. addScopesParameters sends it on later commands that add scope
	 * parameters.
	 */
	@Override
	public void setUseAppWebView(boolean useAppWebView)
	{
		_useAppWebView = useAppWebView;
	}

	@Override
	public void uninstall()
	{
		// Not applicable for mobile browser.
		throw new UnsupportedOperationException("Uninstall is not supported.");
	}

	public WebDriver.Navigation navigate()
	{
		return new MobileDOMNavigation(_httpClients, this);
	}

	public void quit() 
	{
		close();
	}

	/**
	 * Unlike goto, open and close, this command carries no browser type, only the content value
	 * "all".
	 */
	@Override
	public void clean()
	{
		try {
			Map<String, String> params = getDeviceCommandParameters();
			MobileOptionsUtils.addStringCommandParameter("content", "all", params);
			executeCommand(getExecutionId(), "browser", "clean", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to clean browser ", ex);
		}
	}

	/**
	 * Sends the page load timeout as the sync command's timeout parameter.
	 */
	@Override
	public void sync()
	{
		try {
			Map<String, String> params = getDeviceCommandParameters();
			MobileOptionsUtils.addTimeoutCommandParameter(getPageLoadTimeout(), params);
			executeCommand(getExecutionId(), "browser", "sync", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to sync browser", ex);
		}
	}

	/**
	 * uploadMedia decides the path. With no repository key, the script text and JSON arguments are
	 * sent inline. With a key, only the repository file is referenced and the arguments are not
	 * sent.
	 */
	public Object executeScript(String script, Object... args)
	{
		String repositoryKey = this.getDevice().getMobileDriver().uploadMedia(script);
		Map<String, String> params = getDeviceCommandParameters();
		addScopesParameters(params);
		if(repositoryKey == null)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(script);
			// A call with no extra arguments passes an empty array rather than null, so an args
			// parameter is still added in that case.
			if(args != null)
			{
				// Convert java arguments to js arguments, for example Element -> WebElement.
				MobileExecuteScriptArgumentConverter argumentsConverter = new MobileExecuteScriptArgumentConverter();
				Object convertedArgs = argumentsConverter.apply(Arrays.asList(args));
	
				// Convert js argument to json string
				BeanToJsonConverter beanToJsonConverter = new BeanToJsonConverter();
				String jsonArgs = beanToJsonConverter.convert(convertedArgs);
				MobileOptionsUtils.addStringCommandParameter("args", jsonArgs, params);
			}
	
			String fullScript = builder.toString();
			MobileOptionsUtils.addStringCommandParameter("script", fullScript, params);
		}
		else{
			MobileOptionsUtils.addStringCommandParameter("repositoryFile", repositoryKey, params);
		}

		try {
			MobileOptionsUtils.addPageTimeoutCommandParameter(getPageLoadTimeout(), params);
			MobileOptionsUtils.addStringCommandParameter("sync", "sync", params);
			MobileOptionsUtils.addDOMOptions(manageMobile().domOptions(), params);
			String result = executeCommand(getExecutionId(), "webpage", "execute", params);
			// A null response is returned as is, without parsing.
			if(result == null)
			{
				return result;
			}
			// The response string is parsed into a Gson tree, then turned into a plain Java object
			// before the result converter runs.
			JsonElement jsonResult = new JsonParser().parse(result);

			// converts the JSON result to java object
			JsonToBeanConverter jsonToBeanConverter = new JsonToBeanConverter();
			Object javaResult = jsonToBeanConverter.convert(Object.class, jsonResult); 

			// Convert js object in java object, for example WebElement -> Element.
			MobileExecuteScriptResultConverter mobileExecuteScriptResultConverter = new MobileExecuteScriptResultConverter(this);
			Object javaResultConverted = mobileExecuteScriptResultConverter.apply(javaResult);
			return javaResultConverted;
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to execute script", ex);
		}
	}

	public String getCurrentUrl()
	{
		// The local String-typed null selects the String overload of the private getProperty. A
		// bare null literal would be ambiguous with the MobileDOMPerformanceProperty overload.
		String performance = null;
		String url = getProperty("docUrl", "current url", performance);
		return url;
	}

	public String getPageSource()
	{
		String performance = null;
		String source = getProperty("innerHTML", "page source", performance);
		// The raw innerHTML value is passed through the inherited unescapeXML before it is
		// returned.
		source = unescapeXML(source);
		return source;
	}

	public String getTitle()
	{
		String performance = null;
		String title = getProperty("docTitle", "title", performance);
		return title;
	}

	@Override
	public String getUserAgent()
	{
		String performance = null;
		String userAgent = getProperty("userAgent", "user agent", performance);
		return userAgent;
	}
	
	@Override
	public WebElement createWebElement(ByMobile byMobile)
	{
		WebElement element = new MobileDOMElement(_httpClients, this, byMobile);
		return element;
	}

	@Override
	public WebElement findElementByTagName(String tagName)
	{
		// Fetches every match and lets getSingleElement choose, passing the lookup kind and the
		// value along.
		List<WebElement> webElements = findElementsByTagName(tagName);
		WebElement webElement = getSingleElement(webElements, "tag name", tagName);
		return webElement;
	}
	
	@Override
	public List<WebElement> findElementsByTagName(String tagName) 
	{
		List<WebElement> webElements = findElementsImpl(ByMobile.tagName(tagName));
    	return webElements;
	}
	
	@Override
	public WebElement findElementByCssSelector(String cssSelector) 
	{
		List<WebElement> webElements = findElementsByCssSelector(cssSelector);
		WebElement webElement = getSingleElement(webElements, "css selector", cssSelector);
		return webElement;
	}
	
	@Override
	public List<WebElement> findElementsByCssSelector(String cssSelector) 
	{
		List<WebElement> webElements = findElementsImpl(ByMobile.cssSelector(cssSelector));
		return webElements;
	}

	/**
	 * Reads any page property by name. The name also labels the failure message, for example
	 * "Failed to get docTitle".
	 */
	@Override
	public String getProperty(String property)
	{
		String performance = null;
		return getProperty(property, property, performance);
	}

	/**
	 * The property must be "performance" in any letter case. The performance string is then both
	 * the requested metric and the failure label. Example: ("PERFORMANCE", "x") queries
	 * performance with performance=x, while ("docUrl", "x") throws.
	 */
	@Override
	public String getProperty(String property, String performance) 
	{
		validatePerformanceProperty(property);
		String value = getProperty("performance", performance, performance);
		return value;
	}

	/**
	 * The error label comes from the enum's toString, while the value sent is its getPropertyName,
	 * obtained through the overload that maps the enum.
	 */
	@Override
	public String getPerformanceProperty(MobileDOMPerformanceProperty performance) 
	{
		String value = getProperty("performance", performance.toString(), performance);
		return value;
	}

	/**
	 * A null enum maps to a null name, so no performance parameter is added.
	 */
	private String getProperty(String property, String operation, MobileDOMPerformanceProperty performance)
	{
		String performanceProperty = null;
		if (performance != null)
		{
			performanceProperty = performance.getPropertyName();
		}
		return getProperty(property, operation, performanceProperty);
	}

	/**
	 * Scope parameters, the page load timeout, report options and DOM options are all attached
	 * before the webpage info data command, whose result string is returned unchanged.
	 */
	private String getProperty(String property, String operation, String performance) 
	{
		assertParamNotNull("property", property);

		try {
			Map<String, String> params = getDeviceCommandParameters();
			addScopesParameters(params);
			params.put("property", property);
			// Performance is added only when it is non-null, so plain property reads send no
			// performance key.
			if (performance != null)
			{
				params.put("performance", performance);
			}
			MobileOptionsUtils.addTimeoutCommandParameter(getPageLoadTimeout(), params);
			MobileOptionsUtils.addReportOptions(manageMobile().reportOptions(), params);
			MobileOptionsUtils.addDOMOptions(manageMobile().domOptions(), params);
			String result = executeDataCommand(getExecutionId(), "webpage", "info", params);
			return result;
		}
		catch (HttpClientException ex)
		{
			// The operation only labels the error, for example "Failed to get page source".
			throw new RuntimeException("Failed to get " + operation, ex);
		}
	}
	

	private void validatePerformanceProperty(String property) 
	{
		assertParamNotNull("property", property);

		// The comparison ignores case, so "Performance" passes and "docUrl" throws.
		if (!"performance".equalsIgnoreCase(property))
		{
			throw new RuntimeException("Page property must equal performance");
		}
	}
	
	private void addBrowserParameter(Map<String, String> params) 
	{
		MobileOptionsUtils.addBrowserTypeParameter(_type, params);
	}
	
	/**
	 * Every identification also carries the DOM options, on top of what the base class adds.
	 */
	@Override
	protected void addCommonIdentificationParameter(Map<String, String> params)
	{
		super.addCommonIdentificationParameter(params);
		MobileOptionsUtils.addDOMOptions(manageMobile().domOptions(), params);
	}
	
	@Override
	protected void addElementIdentificationParameter(Map<String, String> params, ByMobile byMobile)
	{
		// Element lookups also carry the page load timeout.
		super.addElementIdentificationParameter(params, byMobile);
		MobileOptionsUtils.addPageTimeoutCommandParameter(getPageLoadTimeout(), params);
	}

	/**
	 * Object names this DOM application supplies for control and element commands.
	 */
	@Override
	protected String getControlObject()
	{
		return "webpage.control";
	}

	@Override
	protected String getElementObject() 
	{
		return "webpage.element";
	}

	@Override
	public String toString()
	{
		return "Mobile DOM application with type: " + _type;
	}
	
	/**
	 * Only the current web view's stack is cleared, locally. No command is sent, and other web
	 * views keep their scopes.
	 */
	WebDriver defaultContent()
	{
		Deque<String> webViewScopes = getWebViewScopes();
		webViewScopes.clear();
		return this;
	}

	/**
	 * The web view index is read on each call, so changing it in the DOM options switches to
	 * another stack. A stack is created empty on first use.
	 */
	Deque<String> getWebViewScopes()
	{
		Integer webViewIndex = manageMobile().domOptions().getWebViewIndex();
		if (!_scopes.containsKey(webViewIndex))
		{
			_scopes.put(webViewIndex, new ArrayDeque<String>());
		}
		return _scopes.get(webViewIndex);
	}
	
	@Override
	protected void addScopesParameters(Map<String, String> params)
	{
		// When control ids are in use, neither the scope list nor validateScope is sent. The
		// appWebView flag is added in both cases.
		if (!shouldUseControlIds())
		{
			Deque<String> webViewScopes = getWebViewScopes();
			List<String> scopesList = new ArrayList<>(webViewScopes);
			// The deque iterates with the highest-numbered scope first, so reversing it sends
			// scope.1 first. Example: a response with scope.1=a and scope.2=b gives the deque [b,
			// a] and the sent list [a, b].
			Collections.reverse(scopesList);
			MobileOptionsUtils.addListCommandParameter(SCOPE_PARAMETER_NAME, scopesList, params);
			MobileOptionsUtils.addStringCommandParameter(SCOPE_VALIDATE_PARAMETER_NAME, "yes", params);
		}
		// Every webpage command says whether it runs in the application's web view or the browser.
		MobileOptionsUtils.addBooleanCommandParameter("appWebView", _useAppWebView, "true", "false", params);
	}

	private String scopesToString()
	{
		StringBuilder builder = new StringBuilder("[");
		Deque<String> webViewScopes = getWebViewScopes();
		// Descending order prints scope.1 first, matching what addScopesParameters sends. An empty
		// stack gives "[]".
		Iterator<String> iterator = webViewScopes.descendingIterator();
		while(iterator.hasNext())
		{
			builder.append(iterator.next());
			if(iterator.hasNext())
			{
				builder.append(" , ");
			}
		}
		builder.append("]");

		return builder.toString();
	}

	/**
	 * Sends the current scopes and the frame locator to webpage.frame switchTo. The local stack is
	 * not edited here, only by updateScopes when a response carries a scopes count.
	 */
	WebDriver frameImpl(ByMobile by)
	{
		Map<String, String> params = getDeviceCommandParameters();
		addScopesParameters(params);
		addElementIdentificationParameter(params, by);

		try {
			executeCommand(getExecutionId(), "webpage.frame", "switchTo", params);
			return this;
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to switch from scopes " + scopesToString() + " with " + by.toString(), ex);
		}
	}
	
	/**
	 * Removes the front entry, the highest-numbered scope. On an empty stack it does nothing. No
	 * command is sent.
	 */
	public WebDriver parentFrame() 
	{
		Deque<String> webViewScopes = getWebViewScopes();
		if(webViewScopes.size() > 0)
		{
			webViewScopes.pop();
		}
		return this;
	}
	
    private void updateScopes(Map<String, String> responseValues) 
    {
    	if (!responseValues.containsKey(SCOPES_COUNT_PARAMETER))
    	{
    		return;
    	}
    	Deque<String> webViewScopes = getWebViewScopes();
    	// The stack is replaced, not merged: the old entries are cleared first.
    	webViewScopes.clear();
    	// The count must parse as an integer, or NumberFormatException is thrown. A count of 0
    	// leaves the stack empty.
    	Integer scopesCount = new Integer(responseValues.get(SCOPES_COUNT_PARAMETER));
    	for(int count = 1 ; count <= scopesCount ; count++)
    	{
        	// Each scope.i from 1 to the count must be present. A missing key yields null, which
        	// ArrayDeque.push rejects with NullPointerException.
        	webViewScopes.push(responseValues.get(scopesKey(count)));
    	}
    	_logger.debug("scopes of web view " + manageMobile().domOptions().getWebViewIndex() + " updated to " + scopesToString());
	}

	private String scopesKey(int i)
	{
		return SCOPE_PARAMETER_NAME + "." + i;
	}

    @Override
    protected String processResponse(final String fullCommandName, Map<String, String> responseValues) throws HttpClientException 
    {
    	// Scopes are updated before the base class handles the response, so the change remains
    	// even if that handling throws.
    	updateScopes(responseValues);
    	return super.processResponse(fullCommandName, responseValues);
    }

	/**
	 * Returns a new target locator bound to this application on each call.
	 */
	public WebDriver.TargetLocator switchTo()
	{
		return new MobileDOMTargetLocator(this);
	}
}
