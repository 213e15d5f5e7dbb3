/*
 * Declares the contract for a single mobile device: lifecycle calls, ways to obtain
 * IMobileWebDriver instances for DOM, native and visual work, application installs and queries,
 * logs, properties, and network and timezone settings. Helper objects such as IMobileTimers,
 * IMobileFiles and IMobileLocations group further calls. getMobileDriver returns an IMobileDriver,
 * the type that hands out IMobileDevice objects. Implementations must also supply every method of
 * the four Selenium interfaces this type extends.
 */
package com.zalvavel.selenium.api;

import com.zalvavel.selenium.MobileCoordinatesLocation;
import com.zalvavel.selenium.MobileLocation;
import com.zalvavel.selenium.MobileNetworkSettings;
import com.zalvavel.selenium.options.MobileApplicationInstallOptions;
import com.zalvavel.selenium.options.MobileBrowserType;
import com.zalvavel.selenium.options.MobileDOMAutomationType;
import com.zalvavel.selenium.options.MobileDeviceCloseOptions;
import com.zalvavel.selenium.options.MobileDeviceHomeOptions;
import com.zalvavel.selenium.options.MobileDeviceOpenOptions;
import com.zalvavel.selenium.options.MobileDeviceProperty;
import com.zalvavel.selenium.options.MobileDeviceSetupOptions;
import com.zalvavel.selenium.options.MobileScreenshotOptions;
import com.zalvavel.selenium.options.rotate.MobileDeviceRotateOptions;

import java.util.List;
import java.util.Map;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.Rotatable;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.interactions.HasInputDevices;
import org.openqa.selenium.interactions.HasTouchScreen;
import org.openqa.selenium.logging.Logs;

public interface IMobileDevice extends HasTouchScreen, HasInputDevices, TakesScreenshot, Rotatable
{
	/**
	 * open, close and home each have a no-argument form and a form that takes an options object,
	 * while reboot and recover take no options.
	 */
	void open();
	
	void open(MobileDeviceOpenOptions options);
	
	void close();
	
	void close(MobileDeviceCloseOptions options);
	
	void home();
	
	void home(MobileDeviceHomeOptions options);
	
	void reboot();

	void recover();

	/**
	 * This is an overload beside the methods inherited from Selenium's Rotatable, and it takes
	 * this library's own rotate options.
	 */
	void rotate(MobileDeviceRotateOptions options);
	
    /**
     * Returns an IMobileWebDriver for a url, and getDOMDriver returns the same type in forms that
     * take a url, a browser type or both.
     */
    IMobileWebDriver get(String url);
	
    IMobileWebDriver getDOMDriver();

	IMobileWebDriver getDOMDriver(String url);

	@Deprecated
	IMobileWebDriver getDOMDriver(MobileDOMAutomationType automationType);
	
	IMobileWebDriver getDOMDriver(MobileBrowserType browserType);

	@Deprecated
	IMobileWebDriver getDOMDriver(MobileDOMAutomationType automationType, String url);

    IMobileWebDriver getDOMDriver(MobileBrowserType browserType, String url);

	IMobileWebDriver getNativeDriver();

	IMobileWebDriver getNativeDriver(String context);
	
	IMobileWebDriver getNativeDriverByIdentifier(String identifier);

	IMobileWebDriver getVisualDriver();

	void installApplication(String fileName);

	/**
	 * The overloads grow one argument at a time, from the file name to the instrument flag to
	 * fullscreen, and an options object can replace both flags.
	 */
	void installApplication(String fileName, boolean instrument);
	
	void installApplication(String fileName, boolean instrument, boolean fullscreen);

	void installApplication(String fileName, MobileApplicationInstallOptions options);

	void resetApplications();

	IMobileKeyboard getMobileKeyboard();

	IMobileTouchScreen getMobileTouchScreen();

	@Deprecated
	<X> X getFile(String remoteFileName, String fileKey, OutputType<X> toOutput);

	@Deprecated
	<X> X getFile(String remoteFileName, OutputType<X> outputType);
	
	@Deprecated
	<X> X getFolder(String remoteFolderName, OutputType<X> outputType);
	
    @Deprecated
	void putFile(String hostFileName, String remoteFileName);
    
    @Deprecated
    void putFile(byte [] content, String remoteFileName);
    
    @Deprecated
    void deleteFile(String remoteFileName);
	
	String getLog();

	/**
	 * The limit is an Integer rather than an int, so the signature allows a null limit.
	 */
	String getLog(Integer limit);

	void startDebugLogs();

	void stopDebugLogs();

	String getProperty(String propertyName);
	
	String getProperty(MobileDeviceProperty property);

	<X> X getScreenshotAs(OutputType<X> outputType, MobileScreenshotOptions options);

	void injectAudio(String audioFile);
	
	void injectAudio(String audioFile, Boolean loop);
	
	IMobileTimers getTimers();

	IMobileVirtualNetwork getVirtualNetwork();
	
	IMobileVitals getVitals();
	
	IMobileReservations getReservations();

	@Deprecated
	void setLocation(MobileLocation location);

	@Deprecated
	void resetLocation();

	@Deprecated
	MobileCoordinatesLocation getLocation();

	Logs logs();

	String getDeviceId();

	Map<String, String> getDeviceCommandParameters();

	/**
	 * Returns the driver type whose getDevice, findDevice and obtainDevice produce IMobileDevice
	 * objects.
	 */
	IMobileDriver getMobileDriver();

	List<String> getApplicationNames();

	List<String> getApplicationIdentifiers();

	boolean isApplicationInstalled(String appIdOrName);

	IMobileDomains getDomains();
	
	IMobileFiles getFiles();
	
	IMobileLocations getLocations();
	
	void setNetworkSettings(MobileNetworkSettings networkSettings);
	
	MobileNetworkSettings getNetworkSettings();

    void lockScreen(int seconds);
    
    void openNotifications();
    
    void runApplicationInBackground(int seconds);

    void call();
    
    void sms(String text);
    
    void setup(MobileDeviceSetupOptions setupOptions);
    
    /**
     * Takes a command category, a command name and string-to-string parameters, and returns a
     * plain Object that callers must cast to the type they expect.
     */
    Object executeGenericCommand(String commandCategory, String commandName, Map<String, String> commandParams);
    
    void setTimezone(String timezoneId);
    
    String getTimezone();

    void resetTimezone();
}
