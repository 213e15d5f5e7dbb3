package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.httpclient.utils.StreamUtils;
import com.zalvavel.httpclient.utils.StringUtils;
import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.api.IMobileDomains;
import com.zalvavel.selenium.api.IMobileDriver;
import com.zalvavel.selenium.api.IMobileFiles;
import com.zalvavel.selenium.api.IMobileKeyboard;
import com.zalvavel.selenium.api.IMobileLocations;
import com.zalvavel.selenium.api.IMobileReservations;
import com.zalvavel.selenium.api.IMobileTimers;
import com.zalvavel.selenium.api.IMobileTouchScreen;
import com.zalvavel.selenium.api.IMobileVirtualNetwork;
import com.zalvavel.selenium.api.IMobileVitals;
import com.zalvavel.selenium.api.IMobileWebDriver;
import com.zalvavel.selenium.dom.MobileDOMApplicationCreator;
import com.zalvavel.selenium.nativeapp.MobileNativeApplicationCreator;
import com.zalvavel.selenium.options.MobileApplicationInstallOptions;
import com.zalvavel.selenium.options.MobileBrowserType;
import com.zalvavel.selenium.options.MobileDOMAutomationType;
import com.zalvavel.selenium.options.MobileDeviceCloseOptions;
import com.zalvavel.selenium.options.MobileDeviceHomeOptions;
import com.zalvavel.selenium.options.MobileDeviceOpenOptions;
import com.zalvavel.selenium.options.MobileDeviceProperty;
import com.zalvavel.selenium.options.MobileDeviceSetupOptions;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.options.MobileScreenshotOptions;
import com.zalvavel.selenium.options.rotate.MobileDeviceRotateOptions;
import com.zalvavel.selenium.options.rotate.MobileDeviceRotateOptionsUtils;
import com.zalvavel.selenium.options.rotate.MobileDeviceRotateState;
import com.zalvavel.selenium.output.MobileCommandOutputUtils;
import com.zalvavel.selenium.output.MobileTimers;
import com.zalvavel.selenium.util.HttpClientCollector;
import com.zalvavel.selenium.visual.MobileVisualApplicationCreator;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.ScreenOrientation;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.interactions.Keyboard;
import org.openqa.selenium.interactions.Mouse;
import org.openqa.selenium.interactions.TouchScreen;
import org.openqa.selenium.logging.Logs;

/**
 * The handset-based device and its status on the cloud.
 */
public class MobileDevice extends MobileEntity implements IMobileDevice
{
	/**
	 * Used by every getDOMDriver overload that takes no browser type.
	 */
	private static final MobileBrowserType DEFAULT_BROWSER_TYPE = MobileBrowserType.PERFECTO_MOBILE;

	/**
	 * Supplies the execution id and the media repository. Every command, upload and download of
	 * this device goes through it.
	 */
	private MobileDriver _driver;
	private String _deviceId;
	/**
	 * Assigned only in processResponse.
	 */
	private MobileTimers _timers;

	// Constructors

	MobileDevice(HttpClientCollector clients, MobileDriver driver, String deviceId)
	{
		super(clients);

		_driver = driver;
		_deviceId = deviceId;
	}

	// Device commands

	/**
	 * Opens the handset device with the default open options.
	 *
	 * @throws RuntimeException if opening fails
	 */
	@Override
	public void open()
	{
		// Unlike close and home, which pass null options, open always passes a freshly created
		// default options object.
		MobileDeviceOpenOptions options = new MobileDeviceOpenOptions();
		open(options);
	}

	/**
	 * Opens the handset device with the specified options.
	 *
	 * @param options the device open options
	 *
	 * @throws RuntimeException if opening fails
	 */
	@Override
	public void open(MobileDeviceOpenOptions options)
	{
		Map<String,String> params = getDeviceCommandParameters();
	    MobileOptionsUtils.addDeviceOpenOptions(options, params);

		try
		{
			executeCommand(getExecutionId(), "handset", "open", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to open device " + _deviceId, ex);
		}
	}

    /**
     * Closes the connection to the handset device.
     *
     * @throws RuntimeException if closing fails
     */
    @Override
    public void close()
    {
		close(null);
    }

    /**
     * Closes the connection to the handset device with specified options.
     *
     * @param options the device close options
     *
     * @throws RuntimeException if closing fails
     */
    @Override
    public void close(MobileDeviceCloseOptions options)
    {
		Map<String,String> params = getDeviceCommandParameters();
		MobileOptionsUtils.addDeviceCloseOptions(options, params);

		try
		{
			executeCommand(getExecutionId(), "handset", "close", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to close device " + _deviceId, ex);
		}
	}

	/**
	 * Perform a 'home' operation on the handset device.
	 *
	 * @throws RuntimeException if performing the operation fails
	 */
	@Override
	public void home()
	{
		home(null);
	}

	/**
	 * Perform a 'home' operation on the handset device with the specified options.
	 *
	 * @param options the home options
	 *
	 * @throws RuntimeException if performing the operation fails
	 */
	@Override
	public void home(MobileDeviceHomeOptions options)
	{
		Map<String,String> params = getDeviceCommandParameters();
		MobileOptionsUtils.addDeviceHomeOptions(options, params);

		try
		{
			// The home operation is sent as the "ready" subcommand.
			executeCommand(getExecutionId(), "handset", "ready", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to perform home operation on device " + _deviceId, ex);
		}
	}

	/**
	 * Reboot the handset device.
	 *
	 * @throws RuntimeException if rebooting fails
	 */
	@Override
	public void reboot()
	{
		Map<String,String> params = getDeviceCommandParameters();

		try
		{
			executeCommand(getExecutionId(), "handset", "reboot", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to reboot device " + _deviceId, ex);
		}
	}

    /**
     * Recover the handset device.
     *
     * @throws RuntimeException if recover fails
     */
    @Override
    public void recover()
    {
        Map<String,String> params = getDeviceCommandParameters();

        try
        {
            executeCommand(getExecutionId(), "handset", "recover", params);
        }
        catch (HttpClientException ex)
        {
            throw new RuntimeException("Failed to recover device " + _deviceId, ex);
        }
    }

	/**
	 * Rotate the handset screen.
	 *
	 * @param options the rotate options
	 *
	 * @throws RuntimeException if rotating fails
	 */
	@Override
    public void rotate(MobileDeviceRotateOptions options)
	{
		Map<String,String> params = getDeviceCommandParameters();
		MobileDeviceRotateOptionsUtils.addCommandParameters(options, params);

		try
		{
			executeCommand(getExecutionId(), "handset", "rotate", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to rotate device " + _deviceId, ex);
		}
	}

	// Applications

	/**
	 * Loads a web application into the device, starting at the URL provided.
	 * Method is equivalent to calling <i>getDOMDriver(url)</i>.
	 * 
	 * @param url the URL to load the web application from
	 *
	 * @return the WebDriver representing the web application
	 *
	 * @throws RuntimeException if getting the driver fails
	 * 
	 * @see #getDOMDriver(String)
	 */
	@Override
	public IMobileWebDriver get(String url)
	{
		return getDOMDriver(url);
	}

	/**
	 * Get the device as an object usable by Selenium for browser-based automation,
	 * using the default browser type.
	 *
	 * @return the WebDriver representing the web application
	 *
	 * @throws RuntimeException if getting the driver fails
	 */
	@Override
	public IMobileWebDriver getDOMDriver()
	{
		return getDOMDriver(DEFAULT_BROWSER_TYPE);
	}

	/**
	 * Get the device as an object usable by Selenium for browser-based automation,
	 * using the default browser type and loading the specified page.
	 *
	 * @param url the URL to load the web application from
	 *
	 * @return the WebDriver representing the web application
	 *
	 * @throws RuntimeException if getting the driver fails
	 */
	@Override
	public IMobileWebDriver getDOMDriver(String url)
	{
		return getDOMDriver(DEFAULT_BROWSER_TYPE, url);
	}

	/**
	 * Get the device as an object usable by Selenium for browser-based automation.
	 *
	 * @param type the client for automation
	 *
	 * @return the WebDriver representing the web application
	 *
	 * @throws RuntimeException if getting the driver fails
	 * 
	 * @deprecated
	 */
	@Override
	@Deprecated		// Use method with MobileBrowserType instead
	public IMobileWebDriver getDOMDriver(MobileDOMAutomationType type)
	{
		// A null type throws a NullPointerException here, before any driver is created.
		return getDOMDriver(type.getBrowserType());
	}

	/**
	 * Get the device as an object usable by Selenium for browser-based automation,
	 * loading the specified page.
	 *
	 * @param type the client for automation
	 * @param url the URL to load the web application from
	 *
	 * @return the WebDriver representing the web application
	 *
	 * @throws RuntimeException if getting the driver fails
	 * 
	 * @deprecated
	 */
	@Override
	@Deprecated		// Use method with MobileBrowserType instead
	public IMobileWebDriver getDOMDriver(MobileDOMAutomationType type, String url)
	{
		return getDOMDriver(type.getBrowserType(), url);
	}

	/**
	 * Get the device as an object usable by Selenium for browser-based automation.
	 *
	 * @param type the client browser type
	 *
	 * @return the WebDriver representing the web application
	 *
	 * @throws RuntimeException if getting the driver fails
	 */
	@Override
	public IMobileWebDriver getDOMDriver(MobileBrowserType type)
	{
		return MobileDOMApplicationCreator.create(_httpClients, this, type);
	}

	/**
	 * Get the device as an object usable by Selenium for browser-based automation,
	 * loading the specified page.
	 *
	 * @param type the client browser type
	 * @param url the URL to load the web application from
	 *
	 * @return the WebDriver representing the web application
	 *
	 * @throws RuntimeException if getting the driver fails
	 */
	@Override
	public IMobileWebDriver getDOMDriver(MobileBrowserType type, String url)
	{
		return MobileDOMApplicationCreator.create(_httpClients, this, type, url);
	}

    /**
     * Gets an object to interact with a native application installed on a device.
     *
     * @return the object to interact with the native application
     *
     * @see #getNativeDriver(String)
     */
    @Override
    public IMobileWebDriver getNativeDriver()
    {
        return MobileNativeApplicationCreator.create(_httpClients, this);
    }

    /**
     * Gets an object to interact with a native application installed on a device.
     *
     * @param identifier the application identifier
     *
     * @return the object to interact with the native application
     */
    @Override
	public IMobileWebDriver getNativeDriver(String identifier)
    {
        return MobileNativeApplicationCreator.create(_httpClients, this, identifier);
    }

    @Override
    public IMobileWebDriver getNativeDriverByIdentifier(String identifier)
    {
        return getNativeDriver(identifier);
    }

    /**
     * Gets an object to interact with a Visual application on a device.
     *
     * @return the object to interact with the Visual application
     */
    @Override
    public IMobileWebDriver getVisualDriver()
    {
        return MobileVisualApplicationCreator.create(_httpClients, this);
    }

    /**
     * Gets an object to interact with a device touch screen.
     *
     * @return the object to interact with the touch screen
     * 
     * @see #getMobileTouchScreen()
     */
	public TouchScreen getTouch()
	{
		return getMobileTouchScreen();
	}

	/**
	 * Gets an object to interact with a device touch screen.
	 *
	 * @return the object to interact with the touch screen
	 * 
	 * @see #getTouch()
	 */
	@Override
	public IMobileTouchScreen getMobileTouchScreen()
	{
		// A new touch screen object bound to this device is created on every call.
		return new MobileTouchScreen(_httpClients, this);
	}

	// Common / Media

	/**
	 * Get a screenshot from the device.
	 *
	 * @param outputType the type of output to return
	 * 
	 * @return the screenshot output
	 *
	 * @throws WebDriverException if taking screenshot fails
	 * @throws RuntimeException if taking screenshot fails
	 * 
	 * @see IMobileDevice#getScreenshotAs(OutputType, MobileScreenshotOptions)
	 */
	public <X> X getScreenshotAs(OutputType<X> outputType) throws WebDriverException
	{
		return getScreenshotAs(outputType, null);
	}

	/**
	 * Get a screenshot from the device as a specified type. 
	 * 
	 * @param outputType the type of output to return
	 * @param options the screenshot options
	 * 
	 * @return the screenshot output
	 *
	 * @throws RuntimeException if taking screenshot fails
	 */
	@Override
	public <X> X getScreenshotAs(OutputType<X> outputType, MobileScreenshotOptions options)
	{
		// Checked before any parameters are built, so a null outputType sends no command.
		assertParamNotNull("outputType", outputType);

	    // Get the screenshot
	    Map<String,String> params = getDeviceCommandParameters();
	    String repositoryKey = null;

	    if (options != null)
	    {
	    	MobileOptionsUtils.addScreenshotOptions(options, params);
	    	repositoryKey = MobileOptionsUtils.getScreenshotRepositoryKey(options);
	    }

	    // A key taken from the options wins. The default key is generated and sent as "key" only
	    // when there are no options or the options give an empty key. The same key is then used
	    // for the download, so the command and the download must agree on it.
	    if (StringUtils.isEmpty(repositoryKey))
	    {
	    	repositoryKey = getDefaultImageRepositoryKey();
	    	params.put("key", repositoryKey);
	    }

		try
		{
			executeCommand(getExecutionId(), "screen", "image", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to take screenshot from device " + _deviceId, ex);
		}

		// Download it
		InputStream stream = _driver.downloadMedia(repositoryKey);

		// A null stream from downloadMedia is turned into an exception that names the repository
		// key.
		if (stream == null)
		{
			throw new RuntimeException("Failed to download screenshot of device " + _deviceId + " from item '" + repositoryKey + "'");
		}

		try
		{
			byte[] result = StreamUtils.read(stream);
		    // The bytes are handed to Selenium's OutputType as PNG data. The requested type
		    // (BASE64, BYTES or FILE) decides the returned form.
		    return outputType.convertFromPngBytes(result);
		}
		catch (IOException ex)
		{
			throw new RuntimeException("Failed to download screenshot of device " + _deviceId + " from item '" + repositoryKey + "'", ex);
		}
	}

    private String getDefaultImageRepositoryKey()
    {
        // The name is built from the execution id: execution "abc" gives "abc.jpg" before the
        // driver turns it into a repository key. Every default screenshot in one execution
        // therefore maps to the same name.
        return _driver.getDefaultRepositoryKey(getExecutionId() + ".jpg");
    }

    /**
	 * Get keyboard object to be used to send input to a text field.
	 * 
	 * @return the keyboard object
	 * 
	 * @see #getMobileKeyboard()
	 */
	@Override
	public Keyboard getKeyboard()
	{
		return getMobileKeyboard();
	}

    /**
     * Get keyboard object to be used to send input to a text field.
     *
     * @return the keyboard object
     * 
     * @see #getKeyboard()
     */
    @Override
    public IMobileKeyboard getMobileKeyboard()
    {
        IMobileKeyboard keyboard = new MobileKeyboard(_httpClients, this);
        return keyboard;
    }

    /**
	 * Gets the object for further mouse input.
	 * 
	 * @return the object for further mouse input.
	 *
	 * @throws UnsupportedOperationException - mouse input is not supported
	 *         
	 * @see #getKeyboard()
	 */
	public Mouse getMouse()
	{
		// Always throws. This device offers keyboard and touch screen input only.
		throw new UnsupportedOperationException("Mouse input is not supported.");
	}

	/**
	 * Installs an application on the device. Uploads a file from the desktop to
	 * the current application repository, then installs it on the device.
	 *
	 * @param application the path and file name on the desktop
	 *
	 * @throws RuntimeException if application installation fails
	 */
	@Override
	public void installApplication(String application)
	{
		MobileApplicationInstallOptions options = null;		// Default install options
		installApplication(application, options);
	}

	/**
	 * Installs an application on the device. Uploads a file from the desktop to
	 * the current application repository, then installs it on the device.
	 *
	 * @param application the path and file name on the desktop
	 * @param instrument whether the application should be instrumented during installation
	 *
 	 * @throws RuntimeException if application installation fails
	 */
	@Override
	public void installApplication(String application, boolean instrument)
	{
		MobileApplicationInstallOptions options = new MobileApplicationInstallOptions();
		options.setInstrument(instrument);
		installApplication(application, options);
	}

	/**
	 * Installs an application on the device. Uploads a file from the desktop to
	 * the current application repository, then installs it on the device.
	 *
	 * @param application the path and file name on the desktop
	 * @param instrument whether the application should be instrumented during installation
	 * @param fullscreen whether the application should run in full screen
	 *
 	 * @throws RuntimeException if application installation fails
	 */
	@Override
	public void installApplication(String application, boolean instrument, boolean fullscreen)
	{
		MobileApplicationInstallOptions options = new MobileApplicationInstallOptions();
		options.setInstrument(instrument);
		options.setFullscreen(fullscreen);
		installApplication(application, options);
	}

	/**
	 * Installs an application on the device with the specified options. 
	 * Uploads a file from the desktop to the current application repository, then installs it on the device.
	 *
	 * @param application the path and file name on the desktop
	 * @param options the application installation options
	 *
 	 * @throws RuntimeException if application installation fails
	 */
	@Override
	public void installApplication(String application, MobileApplicationInstallOptions options)
	{
	    // Checked before the upload, so a null path uploads nothing.
	    assertParamNotNull("application", application);

		// The application is uploaded before the options are read or the install command is sent.
		// This method does not remove the upload if the install later fails.
		String applicationKey = _driver.uploadMedia(application);

	    Map<String,String> params = getDeviceCommandParameters();
	    // Filled only by addApplicationInstallOptions and passed to executeCommand apart from
	    // params. It stays empty when options is null.
	    Map<String, String> securedParams = new HashMap<String, String>();

	    params.put("file", applicationKey);

	    if (options != null)
	    {
	    	// Upload the certificate, if such exists
	    	String certificate = options.getCertificate();

	    	if (certificate != null)
	    	{
	    		// The upload changes the caller's options object: its certificate now holds the
	    		// repository key instead of the desktop path. Reusing the same options for another
	    		// install passes that key on as the certificate.
	    		certificate = _driver.uploadMedia(certificate);
	    		options.setCertificate(certificate);
	    	}

	    	MobileOptionsUtils.addApplicationInstallOptions(options, params, securedParams);
	    }

		try
		{
			executeCommand(getExecutionId(), "application",
			        "install", params, securedParams);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to install application '" + applicationKey + "' on device " + _deviceId, ex);
		}
	}

	/**
	 * Resets all applications on the device.
	 *
	 * @throws RuntimeException if resetting applications fails
	 */
	@Override
	public void resetApplications()
	{
		Map<String,String> params = getDeviceCommandParameters();

		try
		{
			executeCommand(getExecutionId(), "application", "reset", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to reset applications on device " + _deviceId, ex);
		}
	}

	/**
	 * Finds all the currently installed applications.
	 *
	 * @return a list containing identifiers of the installed applications
	 *
	 * @throws RuntimeException if getting applications list fails
	 */
	@SuppressWarnings("deprecation")
	@Override
	public List<String> getApplicationNames()
	{
		Map<String,String> params = getDeviceCommandParameters();

		try
		{
			String result = executeCommand(getExecutionId(), "application", "find", params);
			// getListResult turns the raw command result into the list of application identifiers.
			List<String> applications = getListResult(result);
			return applications;
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to get applications for device " + _deviceId, ex);
		}
	}

	/**
	 * Finds the identifiers of all the currently installed applications.
	 *
	 * @return a list containing identifiers of the installed applications
	 *
	 * @throws RuntimeException if getting applications list fails
	 */
	@Override
	public List<String> getApplicationIdentifiers()
	{
		Map<String,String> params = getDeviceCommandParameters();
		// The same find as getApplicationNames, asking for identifiers instead of names.
		params.put("identifier", "true");

		try
		{
			String result = executeCommand(getExecutionId(), "application", "find", params);
			List<String> identifiers = getListResult(result);
			return identifiers;
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to get application identifiers for device " + _deviceId, ex);
		}
	}

	/**
	 * Checks whether an application is installed on the device.
	 *
	 * @param application the application identifier or name
	 *
	 * @return true if the application is installed
	 *
	 * @throws RuntimeException if the check fails
	 */
	@Override
	public boolean isApplicationInstalled(String application)
	{
		assertParamNotNull("application", application);

		Map<String,String> params = getDeviceCommandParameters();
		// With a name, the find answers true or false instead of listing the applications.
		params.put("name", application);

		try
		{
			String result = executeCommand(getExecutionId(), "application", "find", params);
			return getBooleanResult(result, "installation state of application '" + application + "' on device " + _deviceId);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to find application '" + application + "' on device " + _deviceId, ex);
		}
	}

	// Device

	/**
	 * Loads a file from the specified local file to the device.
	 *
	 * @param file the full path and file name on the local machine
	 * @param deviceFile the full path and filename on the device
	 *
	 * @throws RuntimeException if loading file fails
	 * 
	 * @deprecated use <i>getFiles()</i> to work with files on the device
	 * 
	 * @see #getFiles()
	 */
	@Override
	@Deprecated
	public void putFile(String file, String deviceFile)
	{
	    getFiles().putFile(file, deviceFile);
	}

	/**
	 * Loads a file from the specified data to the device.
	 *
	 * @param data the file data
	 * @param deviceFile the full path and filename on the device
	 *
	 * @throws RuntimeException if loading file fails
	 * 
	 * @deprecated use <i>getFiles()</i> to work with files on the device
	 * 
	 * @see #getFiles()
	 */
	@Override
	@Deprecated
	public void putFile(byte[] data, String deviceFile)
	{
	    getFiles().putFile(data, deviceFile);
	}

	/**
	 * Gets a file from the device.
	 * 
	 * @param deviceFile the full path and filename on the device
	 * @param fileKey the key that specifies the file in the repository
	 * @param outputType the type of file to return
	 * 
	 * @return the file
	 * 
	 * @throws RuntimeException if getting the file fails
	 * 
	 * @see #getFiles()
	 * 
	 * @deprecated use <i>getFiles()</i> to work with files on the device
	 */
	@Override
	@Deprecated
	public <X> X getFile(String deviceFile, String fileKey, OutputType<X> outputType)
	{
	    return getFiles().getFile(deviceFile, fileKey, outputType);
	}
	
	/**
	 * Gets a file from the device.
	 *
	 * @param deviceFile the full path and filename on the device
	 * @param outputType the type of file to return
	 *
	 * @return the file
	 *
	 * @throws RuntimeException if getting the file fails
	 * 
	 * @see #getFiles()
	 * 
	 * @deprecated use <i>getFiles()</i> to work with files on the device
	 */
	@Override
	@Deprecated
	public <X> X getFile(String deviceFile, OutputType<X> outputType)
	{
	    return getFiles().getFile(deviceFile, outputType);
	}

	/**
	 * Gets the files of a folder on the device.
	 *
	 * @param deviceFolder the full path and name of the folder on the device
	 * @param outputType the type of output to return
	 *
	 * @return the folder content
	 *
	 * @throws RuntimeException if getting directory files fails
	 * 
	 * @see #getFiles()
	 * 
	 * @deprecated use <i>getFiles()</i> to work with files on the device
	 */
	@Override
	@Deprecated
	public <X> X getFolder(String deviceFolder, OutputType<X> outputType)
	{
	    return getFiles().getFolder(deviceFolder, outputType);
	}

	/**
	 * Deletes a file from the device.
	 *
	 * @param deviceFile the full path and filename on the device
	 *
	 * @throws RuntimeException if deleting file fails
	 * 
	 * @see #getFiles()
	 * 
	 * @deprecated use <i>getFiles()</i> to work with files on the device
	 */
	@Override
	@Deprecated
	public void deleteFile(String deviceFile)
	{
	    getFiles().deleteFile(deviceFile);
	}

	// Extensions

	/**
	 * Get the device log.
	 *
	 * @return the log from the device
	 *
	 * @throws RuntimeException if getting device log fails
	 */
	@Override
	public String getLog()
	{
		return getLog(null);
	}

	/**
	 * Get a specific number of lines from the device log.
	 *
	 * @param lines the number of lines to take from the end of log
	 *
	 * @return the log from the device
	 *
	 * @throws RuntimeException if getting device log fails
	 */
	@Override
	public String getLog(Integer lines)
	{
		Map<String,String> params = getDeviceCommandParameters();
		MobileOptionsUtils.addIntegerCommandParameter("tail", lines, params);

		try
		{
			// The log is returned from the data command result. A null lines value is passed on
			// unchanged to addIntegerCommandParameter.
			String log = executeDataCommand(getExecutionId(), "handset", "log", params);
			return log;
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to get device log for device " + _deviceId, ex);
		}
	}

	/**
	 * Starts collecting the device debug logs.
	 *
	 * @throws RuntimeException if starting fails
	 */
	@Override
	public void startDebugLogs()
	{
		Map<String,String> params = getDeviceCommandParameters();

		try
		{
			executeCommand(getExecutionId(), "debug", "start", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to start debug logs on device " + _deviceId, ex);
		}
	}

	/**
	 * Stops collecting the device debug logs.
	 *
	 * @throws RuntimeException if stopping fails
	 */
	@Override
	public void stopDebugLogs()
	{
		Map<String,String> params = getDeviceCommandParameters();

		try
		{
			executeCommand(getExecutionId(), "debug", "stop", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to stop debug logs on device " + _deviceId, ex);
		}
	}

	/**
	 * Get a property from the device.
	 *
	 * @param property the property name
	 *
	 * @return the value of the property
	 *
	 * @throws RuntimeException if getting the property fails
	 */
	@Override
	public String getProperty(String property)
	{
		assertParamNotNull("property", property);

		Map<String,String> params = getDeviceCommandParameters();
		// The property name is sent unchanged in the "property" parameter.
		params.put("property", property);
		return getProperty(property, params);
	}

    /**
     * Get a property from the device.
     *
     * @param property the property
     *
     * @return the value of the property
     *
     * @throws RuntimeException if getting the property fails
     */
    @Override
    public String getProperty(MobileDeviceProperty property)
    {
        assertParamNotNull("property", property);

        Map<String, String> params = getDeviceCommandParameters();
        MobileOptionsUtils.addMobileDeviceProperty(property, params);

        // The enum's text is used only in the failure message. The command parameter itself is
        // added by addMobileDeviceProperty.
        return getProperty(property.toString(), params);
    }

    private String getProperty(String property, Map<String, String> params)
    {
        try
        {
            String value = executeDataCommand(getExecutionId(), "handset",
                    "info", params);
            return value;
        }
        catch (HttpClientException ex)
        {
            throw new RuntimeException("Failed to get device property '" + property + "' for device " + _deviceId, ex);
        }
    }

	/**
	 * Inject an audio file to the device microphone.
	 * 
	 * @param file the full path and filename of the audio file
	 * 
	 * @throws RuntimeException if injecting audio file fails
	 * 
	 * @see #injectAudio(String, Boolean)
	 */
	@Override
	public void injectAudio(String file)
	{
		injectAudio(file, null);
	}

    /**
     * Inject an audio file to the device microphone.
     *
     * @param file the full path and filename of the audio file
     * @param wait whether the driver should wait until injection is finished before returning from command (optional)
     *
     * @throws RuntimeException if injecting audio file fails
     * 
     * @see #injectAudio(String)
     */
	@Override
	public void injectAudio(String file, Boolean wait)
	{
		assertParamNotNull("file", file);

        // The audio file is uploaded first, and the command refers to it only by its repository
        // key.
        String fileKey = _driver.uploadMedia(file);

	    Map<String,String> params = getDeviceCommandParameters();
	    params.put("key", fileKey);
	    // true sends "wait" and false sends "nowait". The one-argument overload passes null here.
	    MobileOptionsUtils.addBooleanCommandParameter("wait", wait, "wait", "nowait", params);

		try
		{
			executeCommand(getExecutionId(), "audio", "inject", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to inject audio file '" + fileKey + "' on device " + _deviceId, ex);
		}
	}

	/**
	 * Gets the object for virtual traffic capturing.
	 * 
	 * @return the object for virtual traffic capturing
	 * 
	 * @see MobileVirtualNetwork
	 */
	@Override
	public IMobileVirtualNetwork getVirtualNetwork()
	{
	    return new MobileVirtualNetwork(_httpClients, this);
	}

	/**
	 * Gets the device vitals.
	 * 
	 * @return the object for device vitals
	 * 
	 * @see MobileVitals
	 */
	@Override
	public IMobileVitals getVitals()
	{
	    return new MobileVitals(_httpClients, this);
	}
	
	/**
	 * Returns an object representing the device reservations.
	 *
	 * @return an object representing the device reservations.
	 */
	@Override
    public IMobileReservations getReservations()
	{
		return new MobileReservations(_httpClients, this);
	}

	/**
	 * Returns an object representing the device timers.
	 *
	 * @return an object representing the device timers.
	 */
	@Override
    public IMobileTimers getTimers()
	{
		// Returns whatever processResponse last stored, or null if no command has completed yet.
		return _timers;
	}
	
	/**
	 * Returns an object used to manage the domain host file.
	 * 
	 * @return an object used to manage the domain host file
	 * 
	 * @see MobileDomains
	 */
	@Override
	public IMobileDomains getDomains()
	{
		return new MobileDomains(_httpClients, this);
	}

	/**
	 * Returns an object used to work with files on the device.
	 * 
	 * @return an object used to work with files on the device
	 * 
	 * @see MobileFiles
	 */
    @Override
    public IMobileFiles getFiles()
    {
        // A new helper is created on each call. The deprecated file methods above all go through
        // it.
        return new MobileFiles(_httpClients, _driver, this);
    }

    /**
     * Get an object used to spoof locations on the device.
     * 
     * @return an object used to spoof locations on the device
     * 
     * @see MobileLocations
     */
    @Override
    public IMobileLocations getLocations()
    {
        return new MobileLocations(_httpClients, this);
    }

	// Internal methods

	/** 
	 * Gets the execution identifier for using in the device commands.
	 * 
	 * @return the execution identifier using in the device commands
	 */
    String getExecutionId()
	{
		// Read from the driver on every call, so commands always use the driver's current
		// execution id.
		return _driver.getExecutionId();
	}

	/**
	 * Gets the device identifier for using in the device commands.
	 * 
	 * @return the device identifier using in the device commands
	 */
	@Override
	public String getDeviceId()
	{
		return _deviceId;
	}

	/**
	 * Gets a map (name, value) with the common parameters for all
	 * device commands.
	 * 
	 * @return a map (name, value) with the common parameters for all
	 * 			device commands
	 */
    @Override
	public Map<String,String> getDeviceCommandParameters()
	{
		// A new insertion-ordered map on every call, so handsetId always comes first. Callers can
		// add entries without affecting any other command.
		Map<String,String> params = new LinkedHashMap<String,String>();

		MobileOptionsUtils.addStringCommandParameter("handsetId", _deviceId, params);
		return params;
	}

	// Internal methods

	/**
	 * Processes a command response and updates the device timers from it.
	 */
	@Override
	protected String processResponse(String fullCommandName, Map<String, String> responseValues) throws HttpClientException
	{
		// Common processing runs first. If it throws, the timers keep the values from the previous
		// command.
		String returnValue = processCommonResponse(fullCommandName, responseValues);
		// Replaced on every processed response, so getTimers reports the timers of the most recent
		// command sent through this device or through a helper that delegates here, such as
		// MobileDomains. It stays null until the first response arrives.
		_timers = MobileCommandOutputUtils.processTimerValues(responseValues);
		return returnValue;
	}

	// Common overrides

	/**
	 * Gets the handset identifier.
	 * @return the handset identifier on the cloud
	 */
	@Override
	public String toString()
	{
		// Returns the device id alone. Error messages in helpers such as MobileDomains print the
		// device this way.
		return _deviceId;
	}

	@Override
	public IMobileDriver getMobileDriver()
	{
		return _driver;
	}

	// Backwards compatibility
	
	/**
	 * Sets the device location using the supplied options. 
	 * 
	 * @param location the object representing the desired device location
	 * 
	 * @deprecated use <i>getLocations()</i> to work with locations
	 * 
	 * @see #getLocations()
	 */
	@Override
	@Deprecated
	public void setLocation(MobileLocation location)
	{
	    getLocations().setLocation(location);
	}
	
	/**
	 * Clears device location spoofing.
	 * 
	 * @deprecated use <i>getLocations()</i> to work with locations
	 * 
	 * @see #getLocations()
	 */
	@Override
	@Deprecated
	public void resetLocation()
	{
	    getLocations().resetLocation();
    }
	
	/**
	 * Gets current location of the device.
	 * 
	 * @return current location of the device
	 * 
	 * @deprecated use <i>getLocations()</i> to work with locations
	 * 
	 * @see #getLocations()
	 */
	@Override
	@Deprecated
	public MobileCoordinatesLocation getLocation()
	{
	    return getLocations().getLocation();
	}

	/**
	 * Gets current screen orientation.
	 *
	 * @return current orientation of the device
	 */
	public ScreenOrientation getOrientation()
	{
		String position = getProperty(MobileDeviceProperty.POSITION);

		// A null property value is reported as a failure instead of being compared.
		if (position == null)
		{
			throw new RuntimeException("Failed to get orientation for device " + _deviceId);
		}

		// Matched case-insensitively against the enum names, so "portrait" and "PORTRAIT" both map
		// to portrait. Any other value, including other rotate states, ends in an exception.
		if (position.equalsIgnoreCase(MobileDeviceRotateState.PORTRAIT.name()))
		{
			return ScreenOrientation.PORTRAIT;
		}

		if (position.equalsIgnoreCase(MobileDeviceRotateState.LANDSCAPE.name()))
		{
			return ScreenOrientation.LANDSCAPE;
		}

		throw new RuntimeException("Got unknown orientation " + position  + " for device " + _deviceId);
	}

	/**
	 * Rotates handset screen to the required orientation.
	 *
	 * @param orientation handset screen orientation (landscape | portrait)
	 */
	public void rotate(ScreenOrientation orientation)
	{
		MobileDeviceRotateOptions options = new MobileDeviceRotateOptions();
		MobileDeviceRotateState state = null;

		// There is no break. If more than one state maps to the requested orientation, the last
		// one in enum order is used. A null orientation only matches a state whose screen
		// orientation is null, and otherwise fails below.
		for (MobileDeviceRotateState candidateState : MobileDeviceRotateState.values())
		{
			if (candidateState.getScreenOrientation() == orientation)
			{
				state = candidateState;
			}
		}

		if (state == null)
		{
			throw new RuntimeException("Unsupported orientation " + orientation  + " for device " + _deviceId);
		}

		options.setState(state);
		rotate(options);
	}

    /**
     * Gets the object to work with device logs.
     * 
     * @return the object to work with device logs
     */
	@Override
	public Logs logs()
	{
		// A new Logs object bound to this device is created on every call.
		Logs logs = new MobileLogs(this);
		return logs;
	}

	/**
	 * Execute specific command. This method does not include any handsetId parameter.
	 */
	@Override
	public String executeGenericCommand(String command, String subcommand, Map<String, String> params)
	{
		try
		{
			// Unlike the other commands, no handsetId is added. Callers that target this device
			// must put it into params themselves, for example by starting from
			// getDeviceCommandParameters.
			return executeDataCommand(getExecutionId(), command, subcommand, params);
		}
		catch(HttpClientException ex)
		{
			throw new RuntimeException("Failed to execute generic command " + command + ":" + subcommand  + " for device " + _deviceId, ex);
		}
	}

    /**
     * Sets the network settings for the device.
     *
     * @param networkSettings the network settings
     */
	@Override
    public void setNetworkSettings(MobileNetworkSettings networkSettings)
	{
		Map<String,String> params = getDeviceCommandParameters();
		// Each setting is sent as "enabled" or "disabled". A null networkSettings throws a
		// NullPointerException before any command is sent.
		MobileOptionsUtils.addBooleanCommandParameter("wifi", networkSettings.getWifi(), "enabled", "disabled", params);
		MobileOptionsUtils.addBooleanCommandParameter("data", networkSettings.getData(), "enabled", "disabled", params);
		MobileOptionsUtils.addBooleanCommandParameter("airplanemode", networkSettings.getAirplaneMode(), "enabled", "disabled", params);

		try
		{
			executeCommand(getExecutionId(), "network.settings", "set", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to set network settings "+ networkSettings + " for device " + _deviceId, ex);
		}
	}

    /**
     * Gets the network settings for the device.
     *
     * @return the network settings
     */
	@Override
    public MobileNetworkSettings getNetworkSettings()
	{
		Map<String,String> params = getDeviceCommandParameters();


		try
		{
			String settings =  executeCommand(getExecutionId(), "network.settings", "get", params);

			// Thrown inside the try, but it is not an HttpClientException, so it reaches the
			// caller as is and is not rewrapped by the catch below.
			if (StringUtils.isEmpty(settings))
			{
				throw new RuntimeException("Failed to get network settings for device " + _deviceId);
			}

			Map<String,String> settingsMap = StringUtils.asMap(settings);

			// toBooleanObject returns null for a missing key or an unrecognised value, so each
			// setting may come back null rather than false.
			Boolean wifi = BooleanUtils.toBooleanObject(settingsMap.get("wifi"));
			Boolean data = BooleanUtils.toBooleanObject(settingsMap.get("data"));
			Boolean airplaneMode = BooleanUtils.toBooleanObject(settingsMap.get("airplanemode"));

			MobileNetworkSettings networkSettings = new MobileNetworkSettings(wifi, data, airplaneMode);
			return networkSettings;
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to get network settings for device " + _deviceId, ex);
		}
	}

    /**
     * Locks the device screen for the given time.
     *
     * @param seconds how long the screen stays locked
     */
	@Override
    public void lockScreen(int seconds)
	{
		Map<String,String> params = getDeviceCommandParameters();
		MobileOptionsUtils.addIntegerCommandParameter("timeout", seconds, params);

		try
		{
			executeCommand(getExecutionId(), "screen", "lock", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to lock screen for " + seconds + " seconds on device " + _deviceId, ex);
		}
	}

    /**
     * Opens the notifications of the device.
     */
	@Override
    public void openNotifications()
	{
		Map<String,String> params = getDeviceCommandParameters();

		try
		{
			executeCommand(getExecutionId(), "notifications", "open", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to open notifications on device " + _deviceId, ex);
		}
	}

    /**
     * Sends the application in the foreground to the background for the given time.
     *
     * @param seconds how long the application stays in the background
     */
	@Override
    public void runApplicationInBackground(int seconds)
	{
		Map<String,String> params = getDeviceCommandParameters();
		MobileOptionsUtils.addIntegerCommandParameter("timeout", seconds, params);

		try
		{
			executeCommand(getExecutionId(), "application", "background", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to run application in background for " + seconds + " seconds on device " + _deviceId, ex);
		}
	}

    /**
     * Places a call to the device.
     */
	@Override
    public void call()
	{
		Map<String,String> params = getDeviceCommandParameters();

		try
		{
			executeCommand(getExecutionId(), "gateway", "call", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to call device " + _deviceId, ex);
		}
	}

    /**
     * Sends an SMS to the device.
     *
     * @param text the message text
     */
	@Override
    public void sms(String text)
	{
		Map<String,String> params = getDeviceCommandParameters();
		MobileOptionsUtils.addStringCommandParameter("text", text, params);

		try
		{
			executeCommand(getExecutionId(), "gateway", "sms", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to send SMS to device " + _deviceId, ex);
		}
	}

    /**
     * Sets the device up with the specified options.
     *
     * @param options the setup options
     */
	@Override
    public void setup(MobileDeviceSetupOptions options)
	{
		Map<String,String> params = getDeviceCommandParameters();
		MobileOptionsUtils.addDeviceSetupOptions(options, params);

		try
		{
			executeCommand(getExecutionId(), "handset", "setup", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to set up device " + _deviceId, ex);
		}
	}

    /**
     * Sets the timezone of the device.
     *
     * @param timezone the timezone id, for example "Europe/London"
     */
	@Override
    public void setTimezone(String timezone)
	{
		assertParamNotNull("timezone", timezone);

		Map<String,String> params = getDeviceCommandParameters();
		MobileOptionsUtils.addStringCommandParameter("timezone", timezone, params);

		try
		{
			executeCommand(getExecutionId(), "timezone", "set", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to set timezone " + timezone + " for device " + _deviceId, ex);
		}
	}

    /**
     * Gets the timezone of the device.
     *
     * @return the timezone id
     */
	@Override
    public String getTimezone()
	{
		Map<String,String> params = getDeviceCommandParameters();

		try
		{
			String timezone = executeCommand(getExecutionId(), "timezone", "get", params);
			return timezone;
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to get timezone for device " + _deviceId, ex);
		}
	}

    /**
     * Resets the timezone of the device to its own.
     */
	@Override
    public void resetTimezone()
	{
		Map<String,String> params = getDeviceCommandParameters();

		try
		{
			executeCommand(getExecutionId(), "timezone", "reset", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to reset timezone for device " + _deviceId, ex);
		}
	}
}
