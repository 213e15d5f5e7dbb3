package com.zalvavel.selenium;

import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.options.MobileDeviceFindOptions;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import stubs.cloud.CloudStandIn;

/**
 * Starts the cloud stand-in for a test class, and a driver on it for each test.
 */
public abstract class CloudTestBase {

	protected static CloudStandIn _cloud;
	protected MobileDriver _driver;

	@BeforeClass
	public static void startCloud() throws Exception {
		_cloud = new CloudStandIn(0);
		_cloud.start();
	}

	@AfterClass
	public static void stopCloud() {
		_cloud.stop();
	}

	@Before
	public void startDriver() {
		_driver = new MobileDriver(_cloud.getAddress(), "tester", "secret");
	}

	@After
	public void quitDriver() {
		_driver.quit();
	}

	/** The first device of the stand-in with that OS: "Android", "iOS" or "BlackBerry". */
	protected IMobileDevice findDevice(String os) {
		MobileDeviceFindOptions options = new MobileDeviceFindOptions();
		options.setOs(os);
		return _driver.findDevice(options);
	}
}
