package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.options.MobileBrowserType;
import com.zalvavel.selenium.options.MobileDOMPerformanceProperty;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MobileDomApplication is a DOM web application that runs in the mobile device using Perfecto.
 */
public class MobileDOMApplication extends MobileApplication {
  /**
   * Browser type sent with the "goto" and "open" commands so they act on the browser bound to this
   * instance.
   */
  private MobileBrowserType _type;
  /**
   * Frame scopes kept separately for each web view index. In each deque the head holds the scope
   * that was pushed last, and parentFrame removes that one.
   */
  private Map<Integer, Deque<String>> _scopes;
  /**
   * Key in a command response whose value is the number of scope entries. The entries themselves
   * arrive as "scope.1" through "scope.N" (see scopesKey).
   */
  private static final String SCOPES_COUNT_PARAMETER = "scopes";
  private static final String SCOPE_PARAMETER_NAME = "scope";
  private static final String SCOPE_VALIDATE_PARAMETER_NAME = "validateScope";
  private static final Logger _logger = LoggerFactory.getLogger(MobileDOMApplication.class);
  
  MobileDOMApplication(HttpClientCollector clients, MobileDevice device, MobileBrowserType type) {
    super(clients, device);
    _type = type;
    _scopes = new HashMap<Integer, Deque<String>>();
  }
  
  /**
   * _scopes must be assigned before get(url), because updateScopes reads the map whenever
   * processResponse runs.
   */
  MobileDOMApplication(HttpClientCollector clients, MobileDevice device, MobileBrowserType type, String url) {
    super(clients, device);
    _type = type;
    _scopes = new HashMap<Integer, Deque<String>>();
    get(url);
  }

  
  /** {@inheritDoc}
  *
  *  Loads a page using a specified URL.<br/>
  *        
  *  @param url - The URL that specifies the location to the resource of the page to navigate to.<br/>
  */
  @Override
  public void get(String url) {
    // The browser type is added so the navigation goes to the bound browser. HttpClientException
    // is rethrown unchecked.
    try {
      Map<String, String> params = getDeviceCommandParameters();
      MobileOptionsUtils.addStringCommandParameter("url", url, params);
      addBrowserParameter(params);      
      executeCommand(getExecutionId(), "browser", "goto", params);
    } catch (HttpClientException ex) {
      throw new RuntimeException("Failed to naviagte to url " + url, ex);
    }
  }


  /**
   * Opens the browser bound to this DOM web application instance on the device.
   * 
   */
  @Override
  public void open() {
    try {
      Map<String, String> params = getDeviceCommandParameters();
      addBrowserParameter(params);
      executeCommand(getExecutionId(), "browser", "open", params);
    } catch (HttpClientException ex) {
      throw new RuntimeException("Failed to open browser", ex);
    }
  }


  /** {@inheritDoc}
  *
  * closes the browser that is associated with this DOM web application instance on the device<br>
  */
  public void close() {
    try {
      Map<String, String> params = getDeviceCommandParameters();
      executeCommand(getExecutionId(), "browser", "close", params);
    } catch (HttpClientException ex) {
      throw new RuntimeException("Failed to close browser", ex);
    }
  }


  /**{@inheritDoc}
  *
  * The uninstall() method is not supported for a DOM web application.<br/> 
  */
  @Override
  public void uninstall() {
    throw new UnsupportedOperationException("Uninstall is not supported.");
  }


  /**
   * Access to browser navigation.
   */
  public WebDriver.Navigation navigate() {
    return new MobileDOMNavigation(_httpClients, this);
  }

    
  /** {@inheritDoc}
  *
  * Closes the browser instance that is associated with this DOM web application instance on the device.<br>
  */
  public void quit() {
    close();
  }
  
  

  /** {@inheritDoc}
  *
  * Cleans all the content of the browser.<br/>                  
  */
  @Override
  public void clean() {
      // "content" is set to "all", so the whole browser content is cleaned, not just the current
      // page.
      try {
          Map<String, String> params = getDeviceCommandParameters();
          MobileOptionsUtils.addStringCommandParameter("content", "all", params);
          executeCommand(getExecutionId(), "browser", "clean", params);
        } catch (HttpClientException ex) {
          throw new RuntimeException("Failed to clean browser ", ex);
        }
    }
  
  
  /** {@inheritDoc}<br/>
   * <br/>
   * Synchronizes the browser, waiting up to the page load timeout.<br/>                 
   */
  @Override
  public void sync() {    
    try { 
      Map<String, String> params = getDeviceCommandParameters();
      MobileOptionsUtils.addTimeoutCommandParameter(getPageLoadTimeout(), params);
      executeCommand(getExecutionId(), "browser", "sync", params);
    } catch (HttpClientException ex) {
      throw new RuntimeException("Failed to sync browser", ex);
    }    
  }

  /** {@inheritDoc}
   * 
   * @param script - a string that includes a script, followed by parameters
   * 
   * Uploads the script to the repository and executes the uploaded file.<br/>
   * If the script is not uploaded, the script text is executed with the arguments appended to it, separated by spaces.<p>
   */
  public Object executeScript(String script, Object... args) {
    // If uploadMedia returns a key, only the repository file is sent and args are not passed on.
    // Otherwise the args are appended to the text with spaces: script "run" with args 1 and "x"
    // becomes "run 1 x". A null args array adds nothing, and a null element adds the word "null".
    String repositoryKey = getDevice().getMobileDriver().uploadMedia(script);
    Map<String, String> params = getDeviceCommandParameters();
    if (repositoryKey == null) {
      StringBuilder builder = new StringBuilder();
      builder.append(script);
      if (args != null) {
        for (Object arg: args) {
          builder.append(" " + arg);
        }
      }
      String fullScript = builder.toString();
      MobileOptionsUtils.addStringCommandParameter("script", fullScript, params);
    } else {
      MobileOptionsUtils.addStringCommandParameter("repositoryFile", repositoryKey, params);
    }
    // The raw string from the "execute" command is returned, with the page load timeout applied.
    try {
      MobileOptionsUtils.addTimeoutCommandParameter(getPageLoadTimeout(), params);
      String result = executeCommand(getExecutionId(), "browser", "execute", params);
      return result;
    } catch (HttpClientException ex) {
      throw new RuntimeException("Failed to execute script", ex);
    }
  }

  /** {@inheritDoc} 
   * 
   * returns the current browser URL<p>                  
   */
  public String getCurrentUrl() {
    // A typed null local selects the String overload of getProperty. A bare null literal would be
    // ambiguous with the MobileDOMPerformanceProperty overload.
    String performance = null;    
    String url = getProperty("docUrl", "current url", performance);
    return url;
  }

  /** {@inheritDoc}
   * 
   * @return string that contains the current page source
   * 
   * Retrieves information about the current page.<p>
   */
  public String getPageSource() {
    String performance = null;
    String source = getProperty("innerHTML", "page source", performance);
    return source;
  }
  
  /** {@inheritDoc}
   *  
   * returns the current page title.<p>
   */
  public String getTitle() {
    String performance = null;
     String title = getProperty("docTitle", "title", performance);
    return title;
  }
  
  /** {@inheritDoc}
   * 
   * Retrieves the user agent string of the browser.<p>
   * @return The currently bound vendor and name of the browser.
   */
  @Override
  public String getUserAgent() {
    String performance = null;
      String userAgent = getProperty("userAgent", "user agent", performance);
     return userAgent;
  }

  /**
   * Elements of this application are always MobileDOMElement.
   * MobileDOMTargetLocator.frame(WebElement) relies on this for its cast.
   */
  @Override
  WebElement createWebElement(ByMobile byMobile) {
    WebElement element = new MobileDOMElement(_httpClients, this, byMobile);
    return element;
  }

  /**Finds the single element matching the specified id.
   */
  @Override
  public WebElement findElementById(String id) {
    List<WebElement> webElements = findElementsById(id);
    WebElement webElement = getSingleElement(webElements, "id", id);
    return webElement;
  }

  @Override
  public List<WebElement> findElementsById(String id) {
    List<WebElement> webElements = findElementsImpl(ByMobile.id(id));
    return webElements;
  }

  @Override
  public WebElement findElementByName(String name) {
    List<WebElement> webElements = findElementsByName(name);
    WebElement webElement = getSingleElement(webElements, "name", name);
    return webElement;
  }

  @Override
  public List<WebElement> findElementsByName(String name) {
    List<WebElement> webElements = findElementsImpl(ByMobile.name(name));
    return webElements;
  }

  @Override
  public WebElement findElementByTagName(String tagName) {
    List<WebElement> webElements = findElementsByTagName(tagName);
    WebElement webElement = getSingleElement(webElements, "tag name", tagName);
    return webElement;
  }

  @Override
  public List<WebElement> findElementsByTagName(String tagName) {
    List<WebElement> webElements = findElementsImpl(ByMobile.tagName(tagName));
    return webElements;
  }

  @Override
  public WebElement findElementByCssSelector(String cssSelector) {
    List<WebElement> webElements = findElementsByCssSelector(cssSelector);
    WebElement webElement = getSingleElement(webElements, "css selector", cssSelector);
    return webElement;
    
  }

  @Override
  public List<WebElement> findElementsByCssSelector(String cssSelector) {
    List<WebElement> webElements = findElementsImpl(ByMobile.cssSelector(cssSelector));
    return webElements;
  }

  /**
   * Retrieves the value of the specified property of the current page.
   * @param property the page property to retrieve<br> 
   */
  @Override
  public String getProperty(String property) {
    // The property name also serves as the operation name in the failure message.
    String performance = null;
    return getProperty(property, property, performance);
  }
  
  /**Retrieves performance metrics of the current page.
   * @param property must be equal to performance<br> 
   */
  @Override
  public String getProperty(String property, String performance) {
    // The argument is only checked here and is never sent itself. The request always asks for
    // "performance", and the second argument is sent as the metric name. For example,
    // getProperty("Performance", "x") sends property=performance and performance=x.
    validatePerformanceProperty(property);
    String value = getProperty("performance", performance, performance);
    return value;
  }

  /**
   * Retrieves the specified performance metric of the current page.
   */
  @Override
  public String getPerformanceProperty(MobileDOMPerformanceProperty performance) {
    // toString() is used only in the failure message; getPropertyName() is what gets sent.
    // performance must not be null, or toString() throws NullPointerException.
    String value = getProperty("performance", performance.toString(), performance);
    return value;
  }

  /**
   * A null metric leaves the "performance" parameter out of the request entirely.
   */
  private String getProperty(String property, String operation, MobileDOMPerformanceProperty performance) {
    String performanceProperty = null;
    if (performance != null) {
      performanceProperty = performance.getPropertyName();
    }
    return getProperty(property, operation, performanceProperty);
  }

  /**
   * params must be reassigned after addScopesParameters because it returns a copy. Puts made on
   * the old map would not be sent.
   */
  private String getProperty(String property, String operation, String performance) {
    assertParamNotNull("property", property);
    try {
      Map<String, String> params = getDeviceCommandParameters();
      params = addScopesParameters(params);
      params.put("property", property);
      if (performance != null) {
        params.put("performance", performance);
      }
      MobileOptionsUtils.addTimeoutCommandParameter(getPageLoadTimeout(), params);
      MobileOptionsUtils.addReportOptions(manageMobile().reportOptions(), params); 
      MobileOptionsUtils.addDOMOptions(manageMobile().domOptions(), params);
      // executeDataCommand is used instead of executeCommand because the caller needs the returned
      // value.
      String result = executeDataCommand(getExecutionId(), "webpage", "info", params);
      return result;
    } catch (HttpClientException ex) {
      throw new RuntimeException("Failed to get " + operation, ex);
    }
  }
  /**
   * The match ignores case, so "PERFORMANCE" passes. A null property is rejected first.
   */
  private void validatePerformanceProperty(String property) {
    assertParamNotNull("property", property);
    if (!"performance".equalsIgnoreCase(property)) {
      throw new RuntimeException("Page property must equal performance");
    }
  }

  private void addBrowserParameter(Map<String, String> params) {
    MobileOptionsUtils.addBrowserTypeParameter(_type, params);
  }

  /**
   * DOM options travel with every element identification, not only with page info requests.
   */
  @Override
  void addCommonIdentificationParameter(Map<String, String> params) {
    super.addCommonIdentificationParameter(params);
    MobileOptionsUtils.addDOMOptions(manageMobile().domOptions(), params);
  }

  @Override
  String getControlObject() {
    return "webpage.control";
  }

  @Override
  String getElementObject() {
    return "webpage.element";
  }

  String getFrameObject() {
    return "webpage.frame";
  }

  @Override
  public String toString() {
    return "Mobile DOM application with type: " + _type; 
  }
  
  // Frames

  WebDriver defaultContent() {
    // Only the stack of the current web view is cleared; frames selected in other web views are
    // kept.
    Deque<String> webViewScopes = getWebViewScopes();
    webViewScopes.clear();
    return this;
  }


  /**
   * The stack is created on first use for each web view index. HashMap accepts a null key, so a
   * null index gets its own stack.
   */
  Deque<String> getWebViewScopes() {
    Integer webViewIndex = manageMobile().domOptions().getWebViewIndex();
    if (!_scopes.containsKey(webViewIndex)) {
      _scopes.put(webViewIndex, new ArrayDeque<String>());
    }
    return _scopes.get(webViewIndex);
  }

  @Override
  Map<String, String> addScopesParameters(Map<String, String> params) {
    // The caller's map is copied and left untouched, and insertion order is kept. When control ids
    // are in use, no scope parameters are sent. Otherwise the scopes are listed from the tail of
    // the deque, in the order the response gave them, together with validateScope=yes.
    Map<String, String> scopesParameters = new LinkedHashMap<String, String>(params);
    if (!shouldUseControlIds()) {
      Deque<String> webViewScopes = getWebViewScopes();
      List<String> scopesList = new ArrayList<String>(webViewScopes);
      Collections.reverse(scopesList);
      MobileOptionsUtils.addListCommandParameter(SCOPE_PARAMETER_NAME, scopesList, scopesParameters);
      MobileOptionsUtils.addStringCommandParameter(SCOPE_VALIDATE_PARAMETER_NAME, "yes", scopesParameters);
    }
    return scopesParameters;
  }
  
  /**
   * Walks from tail to head, so the scopes print in the order they arrived. For example, pushing a
   * and then b prints "[a , b]".
   */
  private String scopesToString() {
    StringBuilder builder = new StringBuilder("[");
    Deque<String> webViewScopes = getWebViewScopes();
    Iterator<String> iterator = webViewScopes.descendingIterator();
    while (iterator.hasNext()) {
      builder.append(iterator.next());
      if (iterator.hasNext()) {
        builder.append(" , ");
      }
    }
    builder.append("]");
    return builder.toString();
  }


  /**
   * The current scopes and the target locator are sent, but nothing is pushed locally. The stack
   * changes only through updateScopes when a response carries "scopes".
   */
  WebDriver frameImpl(ByMobile by) {
    Map<String, String> deviceCommandParams = getDeviceCommandParameters();
    Map<String, String> scopesParams = addScopesParameters(deviceCommandParams);
    addElementIdentificationParameter(scopesParams, by);
    try {
      executeCommand(getExecutionId(), getFrameObject(), "switchTo", scopesParams);
      return this;
    } catch (HttpClientException ex) {
      throw new RuntimeException("Failed to switch from scopes " + scopesToString() +  " with " + by.toString(), ex);
    }
  }

  
  
  /**Selects the parent frame of the current frame.
   * @return - The current driver instance.
   */
  public WebDriver parentFrame() {
    // Only the local stack changes and no command is sent. With an empty stack this does nothing.
    Deque<String> webViewScopes = getWebViewScopes();
    if (webViewScopes.size() > 0) {
      webViewScopes.pop();
    }
    return this;
  }


  /**
   * A response without "scopes" leaves the stack as it is. Otherwise the stack is replaced
   * entirely. For example, scopes=2, scope.1=a, scope.2=b puts b at the head, so parentFrame goes
   * back to a. A count of 0 clears the stack. A non-numeric count throws NumberFormatException,
   * and ArrayDeque rejects a missing scope.i entry.
   */
  private void updateScopes(Map<String, String> responseValues) {
    if (!responseValues.containsKey(SCOPES_COUNT_PARAMETER)) {
      return;
    }
    Deque<String> webViewScopes = getWebViewScopes();
    webViewScopes.clear();
    Integer scopesCount = new Integer(responseValues.get(SCOPES_COUNT_PARAMETER));
    for (int count = 1; count <= scopesCount; ++count) {
      webViewScopes.push(responseValues.get(scopesKey(count)));
    }
    _logger.debug("scopes of web view " + manageMobile().domOptions().getWebViewIndex() + " updated to " + scopesToString());
  }

  private String scopesKey(int i) {
    return SCOPE_PARAMETER_NAME + "." + i;
  }

  /**
   * Scopes are updated before the base processing, so the stack reflects the response even if
   * super throws.
   */
  @Override
  String processResponse(String fullCommandName, Map<String, String> responseValues) throws HttpClientException {
    updateScopes(responseValues);
    return super.processResponse(fullCommandName, responseValues);
  }

  
  /**
   * Selects either the frame identified by name, position , or id or the window with the given handle for subsequent calls.
   *
   */
  public WebDriver.TargetLocator switchTo() {
    return new MobileDOMTargetLocator(this);
  }
}
