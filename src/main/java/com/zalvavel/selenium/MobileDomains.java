package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.api.IMobileDomains;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.Map;

/**
 * An object for manipulating the domain host file
 * 
 * @see MobileDevice#getDomains()
 */
public class MobileDomains extends MobileEntity implements IMobileDomains
{
    /**
     * Supplies the handset parameters, the execution id and the response processing for every
     * domain command.
     */
    private MobileDevice _device;

	// Constructors

	MobileDomains(HttpClientCollector clients, MobileDevice device)
	{
		super(clients);

		_device = device;
	}

	// Domain commands

	/**
	 * Adds / replaces an entry in the domain host file of the device.
     *
	 * @param domain domain name to add
	 * @param ip ip address to map to domain
     * 
	 * @throws RuntimeException if setting domain fails
	 */
	@Override
	public void set(String domain, String ip)
	{
		// Starts from the device's parameters, so handsetId is always sent first, followed by
		// domain and ip.
		Map<String,String> params = _device.getDeviceCommandParameters();
		MobileOptionsUtils.addStringCommandParameter("domain", domain, params);
		MobileOptionsUtils.addStringCommandParameter("ip", ip, params);

		try
		{
			executeCommand(_device.getExecutionId(), "domain", "set", params);
		}
		catch (HttpClientException ex)
		{
			// The device is printed through its toString, which gives the device id.
			throw new RuntimeException("Failed to set domain " + domain + " to ip " + ip + " for device " + _device, ex);
		}
	}

	/**
	 * Resets the entries in the domain host file of the device.
	 * 
	 * @throws RuntimeException if resetting domains fails
	 */
	@Override
	public void reset()
	{
		Map<String,String> params = _device.getDeviceCommandParameters();

		try
		{
			executeCommand(_device.getExecutionId(), "domain", "reset", params);
		}
		catch (HttpClientException ex)
		{
			throw new RuntimeException("Failed to reset domains for device " + _device, ex);
		}
	}

    @Override
    protected String processResponse(String fullCommandName, Map<String,String> responseValues) throws HttpClientException
    {
        // Delegated so that domain commands update the owning device's timers in the same way as
        // the device's own commands.
        return _device.processResponse(fullCommandName, responseValues);
    }
}
