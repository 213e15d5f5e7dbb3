/*
 * Moves files and folders between a device and the repository. The device-side copy is done with
 * "media get/put/delete" commands on the device's execution, and `_driver` handles repository
 * upload, download and delete. A get first copies the device path into a repository key, then
 * downloads that key and converts its bytes through the caller's `OutputType`. Overloads that
 * choose their own repository key remove the item afterwards; a failed removal is only logged, so
 * the main result still stands. Command responses are interpreted by the device.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.httpclient.utils.FileUtils;
import com.zalvavel.httpclient.utils.StreamUtils;
import com.zalvavel.selenium.api.IMobileFiles;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;
import org.openqa.selenium.OutputType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileFiles extends MobileEntity implements IMobileFiles
{
	private static final Logger _logger = LoggerFactory.getLogger(MobileFiles.class);
	
	private MobileDriver _driver;
	private MobileDevice _device;
	
	MobileFiles(HttpClientCollector clients, MobileDriver driver, MobileDevice device)
	{
		super(clients);
		_driver = driver;
		_device = device;
	}

	/**
	 * The caller supplies `fileKey` as the repository item the device file is copied into, and
	 * this overload leaves that item in place. The downloaded bytes are handed to the output
	 * type's `convertFromPngBytes`.
	 */
	public <X> X getFile(String deviceFile, String fileKey, OutputType<X> outputType)
	{
		assertParamNotNull("fileKey", fileKey);
		assertParamNotNull("deviceFile", deviceFile);
		
		Map<String, String> params = _device.getDeviceCommandParameters();
		params.put("repositoryFile", fileKey);
		params.put("handsetFile", deviceFile);
		
		try
		{
			executeCommand(_device.getExecutionId(), "media", "get", params);
		}
		catch(HttpClientException ex)
		{
			throw new RuntimeException("Failed to get file '" + deviceFile + "' from device " + _device, ex);
		}
		
		// A null stream from the driver is treated as a failed download rather than passed on.
		InputStream stream = _driver.downloadMedia(fileKey);
		if (stream == null)
		{
			throw new RuntimeException("Failed to download file of device " + _device + " from item '" + fileKey + "'");
		}
		
		try
		{
			byte[]result = StreamUtils.read(stream);
			return outputType.convertFromPngBytes(result);
		}
		catch(IOException ex)
		{
			throw new RuntimeException("Failed to download file of device " + _device + " from item '" + fileKey + "'", ex);
		}
	}
	
	/**
	 * The repository key is derived from the file-name part of the device path and removed once
	 * the file has been converted. A removal error is logged and the converted output is still
	 * returned.
	 */
	public <X> X getFile(String deviceFile, OutputType<X> outputType)
	{
		String fileName = FileUtils.getFileName(deviceFile);
		String repositoryKey = _driver.getDefaultRepositoryKey(fileName);
		
		X output = getFile(deviceFile, repositoryKey, outputType);
		
		try
		{
			_driver.deleteMedia(repositoryKey);
		}
		catch(Exception e)
		{
			_logger.error("Failed to delete file from repository : " + deviceFile + " from device : " + _device, e);
		}
		
		return output;
	}
	
	@Override
	public <X> X getFolder(String deviceFolder, OutputType<X> outputType)
	{
		assertParamNotNull("deviceFolder", deviceFolder);
		
		// The timestamp gives repeated calls distinct keys. Every non-alphanumeric character
		// becomes "_" and runs collapse, so "/sdcard/My Pics" plus a stamp becomes
		// "_sdcard_My_Pics_<stamp>".
		String folderName = deviceFolder + "_" + generateTimeStamp();
		folderName = folderName.replaceAll("[^A-Za-z0-9]", "_").replaceAll("_+", "_");
		String repositoryKey = _driver.getDefaultRepositoryKey(folderName);
		
		Map<String, String> params = _device.getDeviceCommandParameters();
		params.put("repositoryFile", repositoryKey);
		params.put("handsetFile", deviceFolder);
		
		try
		{
			executeCommand(_device.getExecutionId(), "media", "get", params);
		}
		catch(HttpClientException ex)
		{
			throw new RuntimeException("Failed to get folder '" + deviceFolder + "' from device " + _device, ex);
		}
		
		InputStream stream = _driver.downloadMedia(repositoryKey);
		if (stream == null)
		{
			throw new RuntimeException("Failed to download folder of device " + _device + " from item '" + repositoryKey + "'");
		}
		
		// Here the repository item is removed right after the stream is obtained and before its
		// bytes are read. In the file overload, removal happens after conversion.
		try
		{
			_driver.deleteMedia(repositoryKey);
		}
		catch(Exception e)
		{
			_logger.error("Failed to delete folder from repository : " + repositoryKey + " from device : " + _device, e);
		}
		
		try
		{
			byte[]result = StreamUtils.read(stream);
			return outputType.convertFromPngBytes(result);
		}
		catch(IOException ex)
		{
			throw new RuntimeException("Failed to download folder of device " + _device + " from item '" + repositoryKey + "'", ex);
		}
	}
	
	/**
	 * The driver picks the repository path for the local file during upload. Unlike the byte-array
	 * overload, that uploaded item is not deleted afterwards.
	 */
	public void putFile(String file, String deviceFile)
	{
		assertParamNotNull("file", file);
		assertParamNotNull("deviceFile", deviceFile);

		String repositoryPath = _driver.uploadMedia(file);
		executePutFile(repositoryPath, deviceFile);
	}

	/**
	 * The data is stored under a default key derived from the device file name, copied to the
	 * device, then removed from the repository. A removal failure is only logged.
	 */
	public void putFile(byte[]data, String deviceFile)
	{
		assertParamNotNull("deviceFile", deviceFile);
		assertParamNotNull("data", data);
		
		String fileName = FileUtils.getFileName(deviceFile);
		String repositoryPath = _driver.getDefaultRepositoryKey(fileName);
		
		_driver.uploadMedia(repositoryPath, data);
		executePutFile(repositoryPath, deviceFile);
		
		try
		{
			_driver.deleteMedia(repositoryPath);
		}
		catch(Exception e)
		{
			_logger.error("Failed to delete file from repository : " + deviceFile + " from device : " + _device, e);
		}
	}

	/**
	 * Shared "media put" step for both `putFile` overloads; an `HttpClientException` is rethrown
	 * unchecked with both paths in the message.
	 */
	private void executePutFile(String repositoryPath, String handsetFile)
	{
		Map<String, String> params = _device.getDeviceCommandParameters();
		params.put("repositoryFile", repositoryPath);
		params.put("handsetFile", handsetFile);

		try
		{
			executeCommand(_device.getExecutionId(), "media", "put", params);
		}
		catch(HttpClientException ex)
		{
			throw new RuntimeException("Failed to put file '" + repositoryPath + "' to '" + handsetFile + "' on device " + _device, ex);
		}
	}
	
	/**
	 * Only the device path is sent; no repository item is involved.
	 */
	public void deleteFile(String deviceFile)
	{
		assertParamNotNull("deviceFile", deviceFile);
		
		Map<String, String> params = _device.getDeviceCommandParameters();
		params.put("handsetFile", deviceFile);
		
		try
		{
			executeCommand(_device.getExecutionId(), "media", "delete", params);
		}
		catch(HttpClientException ex)
		{
			throw new RuntimeException("Failed to delete file '" + deviceFile + "' from device " + _device, ex);
		}
	}
	
	private static String generateTimeStamp()
	{
		// Millisecond-precision stamp of 17 digits, formatted in the default time zone.
		String timeStamp = FastDateFormat.getInstance("yyyyMMddHHmmssSSS").format(System.currentTimeMillis());
		return timeStamp;
	}
	
	@Override
	protected String processResponse(String fullCommandName, Map<String, String> responseValues) throws HttpClientException
	{
		// Delegates response handling to the owning device.
		return _device.processResponse(fullCommandName, responseValues);
	}
}
