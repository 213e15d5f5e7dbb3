/*
 * Drives a remote mobile test session. Each constructor connects to the service and opens a run,
 * then stores the returned execution id and report key. The run is a play tied to an Eclipse
 * execution id when one is known, and a standalone execution otherwise. Every later request reads
 * those two fields: device lookup sends a handset select command under the execution id, report
 * and attachment downloads need the report key, and status queries read the map the execution
 * status call returns. All media upload overloads end in the byte-array one, and quit should be
 * called once to close the run.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.httpclient.InputStreamResponse;
import com.zalvavel.httpclient.MediaType;
import com.zalvavel.httpclient.execution.ScriptExecutionResult;
import com.zalvavel.httpclient.utils.FileUtils;
import com.zalvavel.httpclient.utils.StreamUtils;
import com.zalvavel.httpclient.utils.StringUtils;
import com.zalvavel.httpclient.utils.UrlUtils;
import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.api.IMobileDriver;
import com.zalvavel.selenium.api.IMobileReportStatus;
import com.zalvavel.selenium.options.MobileDeviceFindOptions;
import com.zalvavel.selenium.options.MobileDeviceOpenOptions;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.options.MobileReportAttachmentType;
import com.zalvavel.selenium.options.MobileReportUtils;
import com.zalvavel.selenium.output.MobileReportStatus;
import com.zalvavel.selenium.util.EclipseConnector;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.Capabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance holds one run; _playExecutionId and _playReportKey are written only by startPlay or
 * startExecution during construction and are read by every later request.
 */
public class MobileDriver extends MobileEntity implements IMobileDriver
{
	private static final String MEDIA_REPOSITORY = "media";
	/**
	 * Separates the visibility name from the path in a repository key; uploadMedia(String) checks
	 * for this prefix to tell a repository key from a file path or URL.
	 */
	private static final String VISIBILITY_SEP = ":";
	private static final String SELENIUM_DIR = "selenium";
	private static final Logger _logger = LoggerFactory.getLogger(MobileDriver.class);
	private static final String HTTP = "http";
	/**
	 * The method name the JVM reports in stack traces for constructors and instance initializers;
	 * getScriptName uses it to detect a driver created outside any ordinary method.
	 */
	private static final String INIT = "<init>";

	private String _playExecutionId;
	private String _playReportKey;
	private EclipseConnector _eclipseConnector;
	/**
	 * Non-null means play mode; quit checks it to choose stopPlay over endExecution.
	 */
	private String _eclipseExecutionId;
	/**
	 * Set once the stop or end request has returned, so a second quit sends nothing.
	 */
	private boolean _quitted = false;
	
	// default constructor - take connection parameters from eclipse
	public MobileDriver()
	{
		initWithEclipseParams(null);
	}
	
	// take connection parameters from eclipse
	public MobileDriver(Capabilities desiredCapabilities)
	{
		initWithEclipseParams(desiredCapabilities);
	}
	
	public MobileDriver(String host, String username, String password)
	{
		init(host, username, password, null);
	}
	
	public MobileDriver(String host, String username, String password, Capabilities desiredCapabilities)
	{
		init(host, username, password, desiredCapabilities);
	}
	
	/**
	 * The connector must be created first, because host, user, password and execution id are all
	 * read from it, and any null value aborts construction with a RuntimeException. The HTTP
	 * clients must exist before startPlay, which reaches the service through getExecutionsClient.
	 */
	private void initWithEclipseParams(Capabilities desiredCapabilities)
	{
		try
		{
			_logger.info("Creating mobile driver");
			_eclipseConnector = new EclipseConnector();
			String host = getEclipseHost();
			if (host == null)
			{
				throw new RuntimeException("Can't create mobile driver without host");
			}
			
			if (host.startsWith(HTTP))
			{
				host += "/nexperience";
			}
			
			String username = getEclipseUser();
			if (username == null)
			{
				throw new RuntimeException("Can't create mobile driver without user");
			}
			
			String password = getEclipsePassword();
			if (password == null)
			{
				throw new RuntimeException("Can't create mobile driver without password");
			}
			
			createHttpClientCollector(host, username, password, desiredCapabilities);
			
			_eclipseExecutionId = getEclipseExecutionId();
			if (_eclipseExecutionId == null)
			{
				throw new RuntimeException("Can't create mobile driver without execution id");
			}
			
			startPlay();
			_logger.info("Created mobile driver");
		}
		catch (IOException e)
		{
			throw new RuntimeException("Failed to create mobile driver with eclipse parameters", e);
		}
	}
	
	/**
	 * Registers a play under the Eclipse execution id and names it after the caller; a null result
	 * counts as failure. The resulting play id is handed back to the connector when there is one,
	 * which happens only on the Eclipse constructor path.
	 */
	private void startPlay()
	{
		try
		{
			String scriptName = getScriptName();
			_logger.info("Starting play for script name " + scriptName);
			ScriptExecutionResult executionResult = getExecutionsClient().startPlay(_eclipseExecutionId, scriptName);
			if (executionResult == null)
			{
				throw new RuntimeException("Failed to start play");
			}
			
			_playExecutionId = executionResult.getExecutionId();
			_playReportKey = executionResult.getReportKey();
			_logger.info("Started play for execution: " + _playExecutionId);
			if (_eclipseConnector != null)
			{
				_eclipseConnector.setExecutionId(_playExecutionId);
			}
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to start play", ex);
		}
	}
	
	/**
	 * With an explicit host, a String "eclipseExecutionId" capability switches to play mode;
	 * without it a standalone execution is started. A non-String capability value makes the cast
	 * throw ClassCastException.
	 */
	private void init(String host, String username, String password, Capabilities desiredCapabilities)
	{
		_logger.info("Creating mobile driver");
		createHttpClientCollector(host, username, password, desiredCapabilities);
		if (desiredCapabilities != null)
		{
			Object eclipseExecutionId = desiredCapabilities.getCapability("eclipseExecutionId");
			if (eclipseExecutionId != null)
			{
				_eclipseExecutionId = (String)eclipseExecutionId;
			}
		}
		
		if (_eclipseExecutionId != null)
		{
			startPlay();
		}
		else
		{
			startExecution();
		}
		
		_logger.info("Created mobile driver");
	}

	private void startExecution()
	{
		try
		{
			String scriptName = getScriptName();
			_logger.info("Starting execution for script name " + scriptName);
			ScriptExecutionResult executionResult = getExecutionsClient().startExecution(scriptName);
			if (executionResult == null)
			{
				throw new RuntimeException("Failed to start execution");
			}
			
			_playExecutionId = executionResult.getExecutionId();
			_playReportKey = executionResult.getReportKey();
			_logger.info("Started execution: " + _playExecutionId);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to start execution", ex);
		}
	}
	
	/**
	 * Reads frame 5 of the current stack: 0 is getStackTrace, 1 this method, 2 startPlay or
	 * startExecution, 3 init or initWithEclipseParams, 4 the MobileDriver constructor, 5 the code
	 * that created the driver. Its method name becomes the script name, so "testLogin" yields
	 * "testLogin". Adding any call between a constructor and this method shifts the frame. With
	 * fewer than six frames the name is null.
	 */
	private String getScriptName()
	{
		String scriptName = null;
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		if (stackTraceElements != null && stackTraceElements.length >= 6)
		{
			StackTraceElement stackTraceElement = stackTraceElements[5];
			scriptName = stackTraceElement.getMethodName();
			// When the driver is created in a constructor or field initializer, the simple class
			// name is used instead, e.g. "com.x.LoginTest" becomes "LoginTest".
			if (INIT.equals(scriptName))
			{
				scriptName = stackTraceElement.getClassName();
				int idx = scriptName.lastIndexOf(".");
				if (idx > -1)
				{
					scriptName = scriptName.substring(idx + 1);
				}
			}
		}
		
		return scriptName;
	}
	
	/**
	 * This helper and the three after it turn the connector's checked IOException into a
	 * RuntimeException, so initWithEclipseParams can call them without its own handling.
	 */
	private String getEclipseExecutionId()
	{
		try
		{
			return _eclipseConnector.getExecutionId();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Failed to get execution id from eclipse", e);
		}
	}
	
	private String getEclipseHost()
	{
		try
		{
			return _eclipseConnector.getHost();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Failed to get host from eclipse", e);
		}
	}

	private String getEclipseUser()
	{
		try
		{
			return _eclipseConnector.getUser();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Failed to get user from eclipse", e);
		}
	}

	private String getEclipsePassword()
	{
		try
		{
			return _eclipseConnector.getPassword();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Failed to get password from eclipse", e);
		}
	}
	
	/**
	 * _quitted is set before assertStatus, so a bad status is reported once and never triggers a
	 * second stop request. If the HTTP call itself throws, the flag stays false and quit can be
	 * retried.
	 */
	@Override
	public void quit()
	{
		if (!_quitted)
		{
			String status;
			try
			{
				if (_eclipseExecutionId != null)
				{
					_logger.info("Stopping play");
					status = getExecutionsClient().stopPlay(_playExecutionId);
					_logger.info("Stopped play for execution: " + _playExecutionId + " with status " + status);
					// The connector exists only on the Eclipse constructor path; a play started
					// from the "eclipseExecutionId" capability has none to close.
					if (_eclipseConnector != null)
					{
						_eclipseConnector.close();
					}
				}
				else
				{
					_logger.info("Ending execution");
					status = getExecutionsClient().endExecution(_playExecutionId);
					_logger.info("Ended execution: " + _playExecutionId + " with status " + status);
				}
				
				_quitted = true;
				assertStatus(status, "end execution");
			}
			catch (HttpClientException ex)
			{
				throw new RuntimeException("Failed to end execution", ex);
			}
			catch (IOException ex)
			{
				throw new RuntimeException("Failed to close eclipse connector", ex);
			}
		}
	}
	
	/**
	 * Builds a device bound to the shared HTTP clients and to this driver; the id is not checked
	 * against the service here.
	 */
	@Override
	public IMobileDevice getDevice(String deviceId)
	{
		IMobileDevice device = new MobileDevice(_httpClients, this, deviceId);
		return device;
	}
	
	/**
	 * Requests a single selection and returns the first id. A null response yields an empty list,
	 * so get(0) throws IndexOutOfBoundsException.
	 */
	@Override
	public IMobileDevice findDevice(MobileDeviceFindOptions options)
	{
		List<IMobileDevice> devices = findDevices(options, false);
		IMobileDevice device = devices.get(0);
		return device;
	}
	
	@Override
	public List<IMobileDevice> findDevices(MobileDeviceFindOptions options)
	{
		List<IMobileDevice> devices = findDevices(options, true);
		return devices;
	}
	
	/**
	 * Sends the "handset" "select" command with the device options plus "selection" set to "all"
	 * or "single". StringUtils.asList parses the response into device ids; an empty parse throws,
	 * while a null response returns an empty list.
	 */
	private List<IMobileDevice> findDevices(MobileDeviceFindOptions options, boolean multiple)
	{
		List<IMobileDevice> devices;
		assertParamNotNull("options", options);
		Map<String, String> params = new HashMap<String, String>();
		MobileOptionsUtils.addDeviceSelectOptions(options, params);
		String selection = multiple ? "all" : "single";
		params.put("selection", selection);
		String response;
		try
		{
			response = executeCommand(_playExecutionId, "handset", "select", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to find devices with options ' " + options + "'", ex);
		}
		
		devices = new LinkedList<>();
		if (response != null)
		{
			List<String> deviceIds = StringUtils.asList(response);
			if (deviceIds == null || deviceIds.isEmpty())
			{
				throw new RuntimeException("Failed to find devices with options ' " + options + "'");
			}
			
			for (String deviceId : deviceIds)
			{
				IMobileDevice device = getDevice(deviceId);
				devices.add(device);
			}
		}
		
		return devices;
	}

	/**
	 * Needs the report key obtained at startup. The missing-key RuntimeException is not caught
	 * here, since the catch handles only HttpClientException.
	 */
	@Override
	public InputStream downloadReport(MediaType mediaType)
	{
		InputStream reportStream = null;
		try
		{
			if (_playReportKey == null)
			{
				throw new RuntimeException("No report key in mobile driver");
			}
			
			reportStream = getExecutionsClient().downloadReport(_playReportKey, mediaType);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to download report " + _playReportKey + " for execution " + _playExecutionId, ex);
		}
		
		return reportStream;
	}
	
	/**
	 * Decides by the form of the path. A path that already starts with a visibility name and ":"
	 * is taken as a repository key and returned unchanged. A path starting with "http" is fetched
	 * and uploaded. Otherwise it is read as a local file, and a missing file returns null without
	 * uploading. The key comes from getDefaultRepositoryKey applied to the name
	 * FileUtils.getFileName extracts.
	 */
	@Override
	public String uploadMedia(String path)
	{
		assertParamNotNull("path", path);
		for (MobileVisibility visibility : MobileVisibility.values())
		{
			if (path.startsWith(visibility.toString() + VISIBILITY_SEP))
			{
				return path;
			}
		}
		
		String fileName = FileUtils.getFileName(path);
		String repositoryKey = getDefaultRepositoryKey(fileName);
		
		if (path.startsWith(HTTP))
		{
			try
			{
				URL url = UrlUtils.encodeURL(path, null);
				uploadMedia(repositoryKey, url);
			}
			catch (MalformedURLException | UnsupportedEncodingException | URISyntaxException ex)
			{
				throw new RuntimeException("Failed to create url from " + path, ex);
			}
		}
		else
		{
			File file = new File(path);
			if (!file.exists())
			{
				return null;
			}
			
			uploadMedia(repositoryKey, file);
		}
		
		return repositoryKey;
	}
	
	@Override
	public void uploadMedia(String repositoryKey, String path)
	{
		assertParamNotNull("path", path);
		File file = new File(path);
		uploadMedia(repositoryKey, file);
	}
	
	/**
	 * Reads the whole file into memory, sizing the buffer from the file length cast to int.
	 * readFully throws EOFException if fewer bytes arrive, and the finally block closes the stream
	 * on both paths.
	 */
	@Override
	public void uploadMedia(String repositoryKey, File file)
	{
		try
		{
			int length = (int)file.length();
			byte[] content = new byte[length];
			InputStream inStream = new FileInputStream(file);
			try
			{
				new DataInputStream(inStream).readFully(content);
			}
			finally
			{
				inStream.close();
			}
			
			uploadMedia(repositoryKey, content);
		}
		catch (IOException ex)
		{
			throw new RuntimeException("Failed to load file " + file, ex);
		}
	}
	
	/**
	 * Reads the body before checking the status code so an error response's content can be logged;
	 * new String(content) decodes it with the platform default charset.
	 */
	@Override
	public void uploadMedia(String repositoryKey, URL url)
	{
		try
		{
			InputStreamResponse response = getRepositoriesClient().sendRequest(url);
			InputStream stream = response.getResponseStream();
			if (stream == null)
			{
				throw new RuntimeException("Failed to get content from url " + url + " - no response stream");
			}
			
			byte[] content = StreamUtils.read(stream);
			int code = response.getHttpCode();
			if (UrlUtils.isErrorCode(code))
			{
				String msg = "Failed to get content from url " + url + " - got error code "  + code;
				String contentAsString = new String(content);
				_logger.error(msg + " and content " + contentAsString);
				throw new RuntimeException(msg);
			}
			
			uploadMedia(repositoryKey, content);
		}
		catch (IOException ex)
		{
			throw new RuntimeException("Failed to load content from url " + url, ex);
		}
	}
	
	/**
	 * Every upload overload ends here and stores the bytes under "media/" plus the key; a status
	 * that assertStatus rejects fails the upload.
	 */
	@Override
	public void uploadMedia(String repositoryKey, byte[] content)
	{
		String resource = getMediaRepositoryResource(repositoryKey);
		try
		{
			String status = getRepositoriesClient().upload(resource, content);
			assertStatus(status, "upload media");
		}
		catch (HttpClientException e)
		{
			throw new RuntimeException("Failed to upload item '" + repositoryKey + "' to media repository.", e);
		}		
	}

	@Override
	public void deleteMedia(String repositoryKey)
	{
		String resource = getMediaRepositoryResource(repositoryKey);
		try
		{
			String status = getRepositoriesClient().delete(resource, true);
			assertStatus(status, "delete media");
		}
		catch (HttpClientException e)
		{
			throw new RuntimeException("Failed to delete item '" + repositoryKey + "' from media repository.", e);
		}
	}
	
	@Override
	public InputStream downloadMedia(String repositoryKey)
	{
		String resource = getMediaRepositoryResource(repositoryKey);
		try
		{
			InputStream stream = getRepositoriesClient().download(resource);
			return stream;
		}
		catch (HttpClientException e)
		{
			throw new RuntimeException("Failed to download item '" + repositoryKey + "' from media repository.", e);
		}
	}

	/**
	 * Maps a repository key to a repository resource, e.g. key "k" gives "media/k"; uploadMedia,
	 * deleteMedia and downloadMedia all use it.
	 */
	private String getMediaRepositoryResource(String repositoryKey)
	{
		String resource = MEDIA_REPOSITORY + "/" + repositoryKey;
		return resource;
	}
	
	@Override
	public String getExecutionId()
	{
		return _playExecutionId;
	}
	
	@Override
	public String getReportKey()
	{
		return _playReportKey;
	}
	
	@Override
	public IMobileDevice obtainDevice(MobileDeviceFindOptions findOptions, MobileDeviceOpenOptions openOptions)
	{
		IMobileDevice device = findDevice(findOptions);
		device.open(openOptions);
		return device;
	}
	
	/**
	 * Each of the report URL getters fetches a fresh status map and returns null if the service
	 * omitted that entry.
	 */
	@Override
	public String getSingleTestReportUrl()
	{
		return getExecutionStatus().get("singleTestReportUrl");
	}
	
	@Deprecated
	@Override
	public String getWindTunnelReportUrl()
	{
		return getExecutionStatus().get("windTunnelReportUrl");
	}
	
	@Override
	public String getTestGridReportUrl()
	{
		return getExecutionStatus().get("testGridReportUrl");
	}
	
	/**
	 * Sends a "comment" command with no sub-command and the text as the "text" parameter, recorded
	 * under the current execution.
	 */
	@Override
	public void addComment(String comment)
	{
		assertParamNotNull("comment", comment);
		Map<String, String> params = new HashMap<String, String>();
		params.put("text", comment);
		try
		{
			executeCommand(_playExecutionId, "comment", null, params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to add comment to execution " + _playExecutionId, ex);
		}
	}
	
	/**
	 * Builds the report status from "reportStatus" and "failureReason" in a freshly fetched status
	 * map; either value may be null.
	 */
	@Override
	public IMobileReportStatus getReportStatus()
	{
		Map<String, String> values = getExecutionStatus();
		return new MobileReportStatus(values.get("reportStatus"), values.get("failureReason"));
	}
	
	/**
	 * The execution's state and its report's details, as the cloud keeps them.
	 */
	private Map<String, String> getExecutionStatus()
	{
		try
		{
			return getExecutionsClient().getExecutionStatus(_playExecutionId);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to get the status of execution " + _playExecutionId, ex);
		}
	}
	
	/**
	 * Both attachment methods require the report key from startup and throw RuntimeException
	 * without it.
	 */
	@Override
	public List<String> getReportAttachmentPaths(String deviceId, MobileReportAttachmentType type)
	{
		if (_playReportKey != null)
		{
			List<String> paths = MobileReportUtils.getReportAttachmentPaths(getExecutionsClient(), _playExecutionId, _playReportKey, deviceId, type);
			return paths;
		}
		
		throw new RuntimeException("No report key in mobile driver");
	}
	
	@Override
	public InputStream downloadReportAttachment(String attachmentPath, MobileReportAttachmentType type)
	{
		if (_playReportKey != null)
		{
			InputStream inputStream = MobileReportUtils.downloadReportAttachment(getExecutionsClient(), _playReportKey, attachmentPath, type);
			return inputStream;
		}
		
		throw new RuntimeException("No report key in mobile driver");
	}
	
	/**
	 * The driver resolves command responses with the common handling inherited from MobileEntity;
	 * elements route theirs through their application instead.
	 */
	@Override
	protected String processResponse(String commandName, Map<String, String> responseValues) throws HttpClientException
	{
		String returnValue = processCommonResponse(commandName, responseValues);
		return returnValue;
	}
	
	/**
	 * Places uploads under the private visibility in the "selenium" folder, e.g. "a.apk" becomes
	 * the PRIVATE visibility name followed by ":selenium/a.apk".
	 */
	String getDefaultRepositoryKey(String fileName)
	{
		String repositoryKey = MobileVisibility.PRIVATE + VISIBILITY_SEP + SELENIUM_DIR + "/" + fileName;
		return repositoryKey;
	}
}
