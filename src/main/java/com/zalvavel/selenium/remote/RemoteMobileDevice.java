/*
 * Adapts one ZalvaVelRemoteWebDriver session to the IMobileDevice interface by holding the driver
 * and routing calls to it. Only two members reach the driver. get(url) passes the URL to the
 * driver's getDOMDriver(url), and getVitals hands back the driver itself, so vital collection runs
 * as commands on the same remote session. Instances come from the driver's getDevice, which does
 * not pass the device id on, so every device object made by one driver shares that driver's
 * session.
 */
package com.zalvavel.selenium.remote;

import com.zalvavel.selenium.MobileLocation;
import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.api.IMobileKeyboard;
import com.zalvavel.selenium.api.IMobileReservations;
import com.zalvavel.selenium.api.IMobileTimers;
import com.zalvavel.selenium.api.IMobileTouchScreen;
import com.zalvavel.selenium.api.IMobileVirtualNetwork;
import com.zalvavel.selenium.api.IMobileVitals;
import com.zalvavel.selenium.api.IMobileWebDriver;
import com.zalvavel.selenium.options.MobileApplicationInstallOptions;
import com.zalvavel.selenium.options.MobileBrowserType;
import com.zalvavel.selenium.options.MobileDOMAutomationType;
import com.zalvavel.selenium.options.MobileDeviceCloseOptions;
import com.zalvavel.selenium.options.MobileDeviceHomeOptions;
import com.zalvavel.selenium.options.MobileDeviceOpenOptions;
import com.zalvavel.selenium.options.MobileDeviceProperty;
import com.zalvavel.selenium.options.MobileScreenshotOptions;
import com.zalvavel.selenium.options.rotate.MobileDeviceRotateOptions;

import java.util.Map;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.ScreenOrientation;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.interactions.Keyboard;
import org.openqa.selenium.interactions.Mouse;
import org.openqa.selenium.interactions.TouchScreen;
import org.openqa.selenium.logging.Logs;

/**
 * Keeps no device state of its own. Its only field is the driver reference, so two instances built
 * over the same driver behave the same for every call.
 */
class RemoteMobileDevice implements IMobileDevice {

	/**
	 * Set once by the constructor and shared with the driver that created this object. get and
	 * getVitals go through it: with a null driver, get throws a NullPointerException and getVitals
	 * returns null.
	 */
	private ZalvaVelRemoteWebDriver _remoteWebDriver;

	/**
	 * Stores the reference as given, with no check or copy. getDevice passes its own driver here,
	 * so the device and the driver act on one session.
	 */
	public RemoteMobileDevice(ZalvaVelRemoteWebDriver remoteWebDriver) {
		_remoteWebDriver = remoteWebDriver;
	}
	
	// not implemented
	
	public TouchScreen getTouch() { return null; }

	public Keyboard getKeyboard() { return null; }

	public Mouse getMouse() { return null; }
	
	public <X> X getScreenshotAs(OutputType<X> target) throws WebDriverException { return null; }
	
	@Override
	public String getDeviceId() { return null; }

	@Override
	public Map<String, String> getDeviceCommandParameters() { return null; }

	@Override
	public void open() {
	}

	@Override
	public void open(MobileDeviceOpenOptions options) {

	}

	@Override
	public void close() {

	}

	@Override
	public void close(MobileDeviceCloseOptions options) {

	}

	@Override
	public void home() {

	}

	@Override
	public void home(MobileDeviceHomeOptions options) {

	}

	@Override
	public void reboot() {

	}

	@Override
	public void recover() {

	}

	@Override
	public void rotate(MobileDeviceRotateOptions options) {

	}

	/**
	 * Calls the driver's getDOMDriver(url) rather than this class's own getDOMDriver overloads, so
	 * the result is whatever the driver returns for that URL.
	 */
	@Override
	public IMobileWebDriver get(String url) {
		return _remoteWebDriver.getDOMDriver(url);
	}

	@Override
	public IMobileWebDriver getDOMDriver() {
		return null;
	}

	@Override
	public IMobileWebDriver getDOMDriver(String url) {
		return null;
	}

	@Override
	public IMobileWebDriver getDOMDriver(MobileDOMAutomationType type) {
		return null;
	}

	@Override
	public IMobileWebDriver getDOMDriver(MobileBrowserType type) {
		return null;
	}

	@Override
	public IMobileWebDriver getDOMDriver(MobileDOMAutomationType type, String url) {
		return null;
	}

	@Override
	public IMobileWebDriver getDOMDriver(MobileBrowserType type, String url) {
		return null;
	}

	@Override
	public IMobileWebDriver getNativeDriver() {
		return null;
	}

	@Override
	public IMobileWebDriver getNativeDriver(String identifier) {
		return null;
	}

	@Override
	public IMobileWebDriver getVisualDriver() {
		return null;
	}

	@Override
	public void installApplication(String application) {
		
	}

	@Override
	public void installApplication(String application, boolean instrument) {
		
	}

	@Override
	public void installApplication(String application,
			MobileApplicationInstallOptions options) {
	}

	@Override
	public void resetApplications() {
	}

	@Override
	public IMobileKeyboard getMobileKeyboard() {
		return null;
	}

	@Override
	public IMobileTouchScreen getMobileTouchScreen() {
		return null;
	}

	@Override
	public <X> X getFile(String deviceFile, String fileKey, OutputType<X> outputType)
			throws WebDriverException {
		return null;
	}

	@Override
	public void putFile(String file, String deviceFile) {
	}
	
	@Override
	public void deleteFile(String deviceFile) {
	}

	@Override
	public String getLog() {
		return null;
	}

	@Override
	public String getLog(Integer lines) {
		return null;
	}

	@Override
	public String getProperty(String property) {
		return null;
	}

	@Override
	public String getProperty(MobileDeviceProperty property) {
		return null;
	}

	@Override
	public <X> X getScreenshotAs(OutputType<X> outputType,
			MobileScreenshotOptions options) {
		return null;
	}

	@Override
	public void injectAudio(String file) {
		
	}

	@Override
	public void injectAudio(String file, Boolean wait) {
		
	}

	@Override
	public IMobileTimers getTimers() {
		return null;
	}

	@Override
	public IMobileVirtualNetwork getVirtualNetwork() {
		return null;
	}

	/**
	 * The driver implements IMobileVitals, so it is returned directly. Calling startCollecting or
	 * stopCollecting on the result posts the vitals commands to the driver's session paths, with
	 * no separate vitals object in between.
	 */
	@Override
	public IMobileVitals getVitals() {
		return _remoteWebDriver;
	}

	@Override
	public IMobileReservations getReservations() {
		return null;
	}

	public void rotate(ScreenOrientation orientation) {
		
	}

	public ScreenOrientation getOrientation() {
		return null;
	}

	@Override
	public void setLocation(MobileLocation location) {
		
	}
	
	@Override
	public void resetLocation() {
		
	}

	@Override
	public Logs logs() {
		return null;
	}

}
