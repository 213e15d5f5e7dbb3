/*
 * Extends Selenium's WebDriver.Options with accessors for the visual, DOM, native, report and
 * scrolling option objects, plus a setter that takes IMobileTimeouts, and
 * IMobileWebDriver.manageMobile returns this type.
 */
package com.zalvavel.selenium.api;

import com.zalvavel.selenium.options.MobileDOMOptions;
import com.zalvavel.selenium.options.MobileNativeOptions;
import com.zalvavel.selenium.options.MobileReportOptions;
import com.zalvavel.selenium.options.MobileScrollingOptions;
import com.zalvavel.selenium.options.MobileVisualOptions;

import org.openqa.selenium.WebDriver;

public interface IMobileOptions extends WebDriver.Options
{

	MobileVisualOptions visualOptions();
    
    MobileDOMOptions domOptions();
    
    MobileNativeOptions nativeOptions();
    
    MobileReportOptions reportOptions();
    
    MobileScrollingOptions scrollingOptions();
    
    void setTimeouts(IMobileTimeouts timeouts);
}
