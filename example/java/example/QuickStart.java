package example;

import com.zalvavel.selenium.MobileDriver;
import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.options.MobileDeviceFindOptions;

import java.io.File;

import org.openqa.selenium.OutputType;

/**
 * The library's short example: connects to a cloud (by default the stand-in started as README
 * says), finds an Android device, opens it, reads a property, saves a screenshot and quits.
 *
 * Arguments: [cloud address] [user] [password]
 */
public class QuickStart
{
	public static void main(String[] args) throws Exception
	{
		String host = args.length > 0 ? args[0] : "http://localhost:8090";
		String user = args.length > 1 ? args[1] : "tester";
		String password = args.length > 2 ? args[2] : "secret";

		MobileDriver driver = new MobileDriver(host, user, password);
		try
		{
			MobileDeviceFindOptions options = new MobileDeviceFindOptions();
			options.setOs("Android");
			IMobileDevice device = driver.findDevice(options);
			device.open();
			System.out.println("Device " + device.getDeviceId() + " model: " + device.getProperty("model"));

			File screenshot = device.getScreenshotAs(OutputType.FILE);
			File target = new File("screenshot.png");
			org.apache.commons.io.FileUtils.copyFile(screenshot, target);
			System.out.println("Screenshot saved to " + target.getAbsolutePath() + " (" + target.length() + " bytes)");
		}
		finally
		{
			driver.quit();
		}
		System.out.println("Execution " + driver.getExecutionId() + " ended");
	}
}
