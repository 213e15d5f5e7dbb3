package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.options.MobileDOMPerformanceProperty;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.Map;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Native application addressed by its identifier. Browser-only operations throw
 * UnsupportedOperationException.
 */
public class MobileNativeApplication extends MobileApplication
{
	/**
	 * Null when the two-argument constructor is used. In that case open, close and uninstall throw
	 * before any command is sent.
	 */
	private String _identifier;

	MobileNativeApplication(HttpClientCollector clients, MobileDevice device) 
	{
		super(clients, device);
	}
	
	MobileNativeApplication(HttpClientCollector clients, MobileDevice device, String identifier) 
	{
		super(clients, device);
		_identifier = identifier;
	}
	
	
	/** 
	*
	* The method is not supported for a native application.<br/>
	*/
	  @Override
	  public void get(String url) {
	    throw new UnsupportedOperationException("Get by url is not supported.");
	  }

	  
	  /**
	   * opens the native application.  
	   * 
	   */
	  @Override
	  public void open() {
		execute("open");
	  }


	  /** 
	  * closes the native application.  
	  * 
	  */
	  public void close() {
		execute("close");
	  }


	  /**{@inheritDoc}
	  *
	  * uninstalls the native application from the phone.
	  */
	  @Override
	  public void uninstall() {
		execute("uninstall");
	  }


	  /**
	   * Access to navigation.
	   */
	  public WebDriver.Navigation navigate() {
	    return new MobileNativeNavigation(_httpClients, this);
	  }


	  /** {@inheritDoc}
	  *
	  * Closes the native application.<br/>
	  */
	  public void quit() {
		close();
	  }
	  

	  /** {@inheritDoc}
	  *
	  * The method is not supported for a native application.<br/>
	  */
	  @Override
	  public void clean() {
	    throw new UnsupportedOperationException("Clean is not supported.");
	  }
	  

	  /** {@inheritDoc}
	  *
	  * The method is not supported for a native application.<br/>
	  */
	  @Override
	  public void sync() {
	    throw new UnsupportedOperationException("Sync is not supported.");
	  }

	  
	  /** {@inheritDoc}
	  *
	  * The method is not supported for a native application.<br/>
	  */
	  public Object executeScript(String script, Object ... args) {
	    throw new UnsupportedOperationException("Execute script is not supported.");
	  }
	  

	  
	  /** {@inheritDoc}
		 * 
		 * The method is not supported for a native application.<p>
		 * To retrieve information about the current page, use the method:<br>public String getPageSource()
		 */
		public String getCurrentUrl()
		{
			throw new UnsupportedOperationException("Get current url is not supported.");
		}


		/** {@inheritDoc}
		 * 
		 * @return string that contains the current document source.
		 * 
		 * Retrieves information about the current document source.<p>
		 */
		public String getPageSource()
		{
		  // The page source is the "source" property of the "application info" command.
		  String source = getProperty("source");
		  return source;
		}
	  

	  /** {@inheritDoc}
	  *
	  * The method is not supported for a native application.<br/>
	  */
	  public String getTitle() 
	  {
	    throw new UnsupportedOperationException("Get title is not supported.");
	  }


	  /** {@inheritDoc}
	  *
	  * The method is not supported for a native application.<br/>
	  */
	  @Override
	  public String getUserAgent()
	  {
	    throw new UnsupportedOperationException("Get user agent is not supported.");
	  }
	  
	  public WebDriver.TargetLocator switchTo()
	  {
		return new MobileNativeTargetLocator(this);
	  }
	  
	  // private
	  
	  // Application Commands
	  private void addApplicationIdentifierParameter(Map<String, String> params, String identifier)  {
		MobileOptionsUtils.addStringCommandParameter("name", identifier, params);
	  }
	  
	  /**
	   * The identifier is checked before any request is sent, and it is passed to the
	   * "application" command as "name".
	   */
	  private void execute(String operation) 
	  {
		if (_identifier == null) 
		{
		  throw new RuntimeException("Can't " + operation + " application without identifier");
		}
		try 
		{
		  Map<String, String> params = getDeviceCommandParameters();
		  addApplicationIdentifierParameter(params, _identifier);
		  executeCommand(getExecutionId(), "application", operation, params);
		} 
		catch (HttpClientException ex) 
		{
		  throw new RuntimeException("Failed to " + operation + " application", ex);
		}
	  }

	  @Override
	  public String getProperty(String property)
	  {
	    // Unlike the DOM version, no scopes or DOM options are added, and the "application info"
	    // command is used.
	    assertParamNotNull("property", property);
	    try 
	    {
	      Map<String, String> params = getDeviceCommandParameters();
	      params.put("property", property);
	      MobileOptionsUtils.addTimeoutCommandParameter(getPageLoadTimeout(), params);
	      MobileOptionsUtils.addReportOptions(manageMobile().reportOptions(), params);
	      String result = executeDataCommand(getExecutionId(), "application", "info", params);
	      return result;
	    } catch (HttpClientException ex) 
	    {
	      throw new RuntimeException("Failed to get " + property, ex);
	    }
	  }
	  
	  /** {@inheritDoc}
	   * 
	   *
	   * The method is not supported for a native application.<br/>
	   */
	  @Override
	  public String getProperty(String property, String performance) 
	  {
	    throw new UnsupportedOperationException("Get performance property is not supported.");
	  }
	  
	  /** {@inheritDoc}
	   * 
	   *
	   * The method is not supported for a native application.<br/>
	   */
	  @Override
	  public String getPerformanceProperty(MobileDOMPerformanceProperty performance)
	  {
	    throw new UnsupportedOperationException("Get performance property is not supported.");
	  }


	/**
	 * Elements of this application are always MobileNativeElement.
	 */
	@Override
	WebElement createWebElement(ByMobile byMobile) {
		WebElement element = new MobileNativeElement(_httpClients, this, byMobile);
		return element;
	}


	/**
	 * Command namespaces used for control and element operations of a native application.
	 */
	@Override
	String getControlObject() {
	    return "application.control";
	}

	@Override
	String getElementObject() {
		return "application.element";
	}
	
	@Override
	public String toString() {
		return "Mobile native application with identifier: " + _identifier;  
	}
}
