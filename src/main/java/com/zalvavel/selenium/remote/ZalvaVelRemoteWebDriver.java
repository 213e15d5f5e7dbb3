/*
 * Extends Selenium's RemoteWebDriver with mobile commands sent to the same server. The constructor
 * maps each ZalvaVelCommand name to a POST path under the session and installs an
 * HttpCommandExecutor built from that map. Later methods pack their arguments into an
 * ImmutableMap, call execute with the command name and read the Response value. Report and
 * attachment downloads turn that value into bytes held in memory and return them as a stream.
 * getDevice wraps this driver in a RemoteMobileDevice, which routes vitals calls back here.
 */
package com.zalvavel.selenium.remote;

import com.google.common.collect.ImmutableMap;
import com.zalvavel.httpclient.MediaType;
import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.api.IMobileDriver;
import com.zalvavel.selenium.api.IMobileVitals;
import com.zalvavel.selenium.api.IMobileWebDriver;
import com.zalvavel.selenium.options.MobileDeviceFindOptions;
import com.zalvavel.selenium.options.MobileDeviceVital;
import com.zalvavel.selenium.options.MobileReportAttachmentType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.ContextAware;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.CommandInfo;
import org.openqa.selenium.remote.HttpCommandExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.Response;
import org.openqa.selenium.remote.http.HttpMethod;

/**
 * One object serves as the mobile driver, the vitals collector and the context switcher.
 * getMobileDriver and RemoteMobileDevice.getVitals both hand out this same instance.
 */
class ZalvaVelRemoteWebDriver extends RemoteWebDriver implements IMobileDriver,
	IMobileVitals, ContextAware { 
	
	/**
	 * The superclass constructor runs first with its own executor. The lines below then build the
	 * mobile command map and swap in an executor made from it.
	 */
	public ZalvaVelRemoteWebDriver(URL remoteAddress, Capabilities desiredCapabilities) {
		super(remoteAddress, desiredCapabilities);
		
		// Each key is a ZalvaVelCommand name. The :sessionId placeholder in each path is filled
		// with the current session id when execute sends the command.
		ImmutableMap.Builder<String,CommandInfo> builder = ImmutableMap.builder();
		
		// register mobile specific commands
		builder.put(ZalvaVelCommand.START_COLLECTING_VITALS, postC("/session/:sessionId/pm/device/start_collecting_vitals"));
		builder.put(ZalvaVelCommand.STOP_COLLECTING_VITALS, postC("/session/:sessionId/pm/device/stop_collecting_vitals"));
		builder.put(ZalvaVelCommand.GET_REPORT_ATTACHMENT_PATHS, postC("/session/:sessionId/pm/mc/get_report_attachment_paths"));
		builder.put(ZalvaVelCommand.DOWNLOAD_REPORT_ATTACHMENT, postC("/session/:sessionId/pm/mc/download_report_attachment"));
		builder.put(ZalvaVelCommand.MOBILE_DRIVER_QUIT, postC("/session/:sessionId/pm/mc/quit"));
		builder.put(ZalvaVelCommand.DOWNLOAD_REPORT, postC("/session/:sessionId/pm/mc/download_report"));
		
		// ImmutableMap.Builder.build throws IllegalArgumentException on a duplicate key, so each
		// command name can be registered only once.
		ImmutableMap<String,CommandInfo> mobileCommands = builder.build();
		HttpCommandExecutor mobileExecutor = new HttpCommandExecutor(mobileCommands, remoteAddress);
		
		// Can only run after super(...) returns. From here on, every execute call, including the
		// context commands, goes through this executor.
		super.setCommandExecutor(mobileExecutor);
	}
	
	// helper methods
	private static CommandInfo postC(String url) {
		return new CommandInfo(url, HttpMethod.POST);
	}
	
	public IMobileDriver getMobileDriver() {
		return this;
	}
	
	@Override
	public IMobileDevice findDevice(MobileDeviceFindOptions options) {
		return null; // TODO finish
	}
	
	@Override
	public List<IMobileDevice> findDevices(MobileDeviceFindOptions options) {
		return null; // TODO finish
	}
	
	@Override
	public InputStream downloadReport(MediaType mediaType) {
		ImmutableMap.Builder builder = ImmutableMap.builder();
		builder.put("mediaType", mediaType); 
		ImmutableMap parameters = builder.build();
		// The body is {"mediaType": mediaType}. As with every builder here, a null argument makes
		// put throw a NullPointerException before any request is sent.
		Response response = execute(ZalvaVelCommand.DOWNLOAD_REPORT, parameters);
		Object result = response.getValue();
		
		// convert JSON array to byte[]
		List<Byte> convertResult = JsonConverter.jsonConvertList(Byte.class, result);
		// toArray(new Byte[0]) sizes the array to the list, and toPrimitive unboxes it. A null
		// element throws a NullPointerException, and an empty list gives an empty stream. For
		// example, [37, 80] yields a stream that reads 37, then 80, then end.
		byte[] convertResultPrimitive = ArrayUtils.toPrimitive(convertResult.toArray(new Byte[0]));
		// The whole report sits in memory before the stream is returned, so reading or closing it
		// makes no further server calls.
		ByteArrayInputStream bis = new ByteArrayInputStream(convertResultPrimitive);
		return bis;
	}
	
	@Override
	public String getReportKey() { return null; }
	@Override
	public String getExecutionId() { return null; }
	
	@Override
	public String uploadMedia(String filePath) {
		return null; // TODO finish
	}
	
	@Override
	public void uploadMedia(String repositoryKey, String filePath) {
	}
	
	@Override
	public void uploadMedia(String repositoryKey, File file) {
	}
	
	@Override
	public void uploadMedia(String repositoryKey, URL url) {
	}
	
	@Override
	public void uploadMedia(String repositoryKey, byte[] content) {
	}
	
	@Override
	public void deleteMedia(String repositoryKey) {
	}
	
	@Override
	public InputStream downloadMedia(String repositoryKey) {
		return null; // TODO finish
	}
	
	public IMobileWebDriver getDOMDriver(String url) {
		return null; // TODO
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getReportAttachmentPaths(String deviceId, MobileReportAttachmentType type) {
		// Both deviceId and type go into the body. A null for either fails in put, so no request
		// is sent.
		ImmutableMap.Builder builder = ImmutableMap.builder();
		builder.put("deviceId", deviceId);
		builder.put("type", type);
		ImmutableMap<String, ?> parameters = builder.build();
		Response response = execute(ZalvaVelCommand.GET_REPORT_ATTACHMENT_PATHS, parameters);
		Object result = response.getValue();
		List<String> resultList = JsonConverter.jsonConvertList(String.class, result);
		return resultList;
	}
	
	@Override
	public InputStream downloadReportAttachment(String attachmentPath, MobileReportAttachmentType type) {
		ImmutableMap.Builder builder = ImmutableMap.builder();
		builder.put("attachmentPath", attachmentPath);
		builder.put("type", type);
		ImmutableMap<String, ?> parameters = builder.build();
		Response response = execute(ZalvaVelCommand.DOWNLOAD_REPORT_ATTACHMENT, parameters);
		// Decoded the same way as downloadReport: for example, a value of [1, 2, 3] becomes a
		// three-byte stream.
		Object result = response.getValue();
		
		// convert JSON array to byte[]
		List<Byte> convertResult = JsonConverter.jsonConvertList(Byte.class, result);
		byte[] convertResultPrimitive = ArrayUtils.toPrimitive(convertResult.toArray(new Byte[0]));
		ByteArrayInputStream bis = new ByteArrayInputStream(convertResultPrimitive);
		return bis;
	}
	
	@Override
	public void startCollecting(List<MobileDeviceVital> vitals) {
		// Without an interval, the body holds only the vitals list. The overload below adds an
		// interval key, and a null interval fails in put.
		ImmutableMap.Builder builder = ImmutableMap.builder();
		builder.put("vitals", vitals);
		ImmutableMap<String, ?> parameters = builder.build();
		execute(ZalvaVelCommand.START_COLLECTING_VITALS, parameters);
	}
	
	@Override
	public void startCollecting(List<MobileDeviceVital> vitals, Integer interval) {
		ImmutableMap.Builder builder = ImmutableMap.builder();
		builder.put("vitals", vitals);
		builder.put("interval", interval);
		ImmutableMap<String, ?> parameters = builder.build();
		execute(ZalvaVelCommand.START_COLLECTING_VITALS, parameters);
	}
	
	@Override
	public void stopCollecting(List<MobileDeviceVital> vitals) {
		ImmutableMap.Builder builder = ImmutableMap.builder();
		builder.put("vitals", vitals);
		ImmutableMap<String, Integer> parameters = builder.build();
		execute(ZalvaVelCommand.STOP_COLLECTING_VITALS, parameters);
	}
	
	/**
	 * Posts the mobile quit path for the current session with no parameters. It is a separate
	 * command from RemoteWebDriver.quit.
	 */
	public void mobileDriverQuit() {
		execute(ZalvaVelCommand.MOBILE_DRIVER_QUIT);
	}
	
	// ContextAware interface implementation
	
	public WebDriver context(String name) {
		// Checked here because ImmutableMap.of would otherwise throw a bare NullPointerException
		// for a null name.
		if (name == null) {
			throw new IllegalArgumentException("Must supply a context name");
		}
		
		execute("switchToContext", ImmutableMap.of("name", name));
		// Returns this so calls can chain on the driver, which is now in the new context.
		return this;
	}
	
	public Set<String> getContextHandles() {
		final org.openqa.selenium.remote.Response response = execute(
				"getContextHandles");
		final Object returnedValue = response.getValue();
		try {
			@SuppressWarnings("unchecked")
			final List<String> contextNames = (List<String>) returnedValue;
			// LinkedHashSet keeps the server's order and drops repeats: [NATIVE_APP, WEBVIEW_1,
			// NATIVE_APP] becomes [NATIVE_APP, WEBVIEW_1]. A null value is not a
			// ClassCastException, so it surfaces as a NullPointerException from this constructor.
			final LinkedHashSet<String> contextHandles = new LinkedHashSet<String>(contextNames);
			return contextHandles;
		} catch (ClassCastException ex) {
			throw new WebDriverException("Returned value cannot be converted to List<String>: "
					+ returnedValue, ex);
		}
	}
	
	public String getContext() {
		final org.openqa.selenium.remote.Response response = execute(
				"getCurrentContextHandle");
		final Object returnedValue = response.getValue();
		// String.valueOf turns a null value into the text "null", and the check below maps that
		// back to a Java null. A context actually named "null" would also come back as null.
		final String contextName = String.valueOf(returnedValue);
		if (contextName.equals("null")) {
			return null;
		}
		return contextName;
	}
	
	@Override
	public IMobileDevice getDevice(String deviceId) {
		// Builds a new wrapper on each call. deviceId is not stored, so devices obtained with
		// different ids act on the same session.
		return new RemoteMobileDevice(this);
	}
	
}
