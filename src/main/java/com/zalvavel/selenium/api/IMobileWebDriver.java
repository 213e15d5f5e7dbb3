/*
 * Declares a WebDriver that also executes JavaScript and implements each Selenium FindsBy
 * interface listed. Implementations therefore supply all of those locator methods as well as the
 * open, sync, cleanup and property calls declared here.
 */
package com.zalvavel.selenium.api;

import com.zalvavel.selenium.options.MobileDOMPerformanceProperty;
import com.zalvavel.selenium.options.MobileIntentOptions;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.internal.FindsByClassName;
import org.openqa.selenium.internal.FindsByCssSelector;
import org.openqa.selenium.internal.FindsById;
import org.openqa.selenium.internal.FindsByLinkText;
import org.openqa.selenium.internal.FindsByName;
import org.openqa.selenium.internal.FindsByTagName;
import org.openqa.selenium.internal.FindsByXPath;

public interface IMobileWebDriver extends WebDriver, JavascriptExecutor, FindsById, FindsByName, FindsByXPath, FindsByLinkText, FindsByClassName, FindsByTagName, FindsByCssSelector
{
    void open();
    
    /**
     * Takes a package name, an activity name and intent options, and the four-argument form adds a
     * Boolean clearApplicationData that, being an object, may also be null.
     */
    void open(String packageName, String activityName, MobileIntentOptions intentOptions);
    
    void open(String packageName, String activityName, MobileIntentOptions intentOptions, Boolean clearApplicationData);
    
    void sync();
    
    void sync(String packageName, String activityName);
    
    void clean();
    
    void uninstall();
    
    String getProperty(String property);
    
    String getProperty(String property, String performance);
    
    String getPerformanceProperty(MobileDOMPerformanceProperty property);
    
    String getUserAgent();
    
	/**
	 * Returns IMobileOptions, the extended form of the WebDriver.Options that the inherited
	 * manage() returns.
	 */
	IMobileOptions manageMobile();

	IMobileVisualAnalysisResult getVisualAnalysisResult();
    
    void useControlIds();
    
    void setUseAppWebView(boolean useAppWebView);
}
