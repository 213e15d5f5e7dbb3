/*
 * Base class for device helpers that send commands to an execution through the executions HTTP
 * client and turn each response map into a single string. The `_httpClients` collector must be set
 * before any command or client getter is used. It is set either by the collector constructor or by
 * `createHttpClientCollector`; the no-argument constructor leaves it null. `executeCommand` and
 * `executeDataCommand` log the command, send it, and hand the response map to the subclass's
 * `processResponse`. `processCommonResponse` holds the shared reading of that map, and the
 * remaining helpers check arguments or convert results.
 */
package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.httpclient.IParameter;
import com.zalvavel.httpclient.execution.ExecutionsHttpClient;
import com.zalvavel.httpclient.execution.ScriptExecutionStatusParameter;
import com.zalvavel.httpclient.repository.RepositoriesHttpClient;
import com.zalvavel.httpclient.reservation.ReservationsHttpClient;
import com.zalvavel.httpclient.utils.StringUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.openqa.selenium.Capabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MobileEntity
{
	/**
	 * Compared ignoring case against the flow end code, while `VALIDATION_FAILURE` is compared
	 * case-sensitively against the reason.
	 */
	private static final String SUCCEEDED = "succeeded";
	private static final String VALIDATION_FAILURE = "ValidationFailure";
	private static final Logger _logger = LoggerFactory.getLogger(MobileEntity.class);
	
	/**
	 * Assigned only in `createHttpClientCollector`, so it stays null for objects built with either
	 * constructor.
	 */
	protected Capabilities _capabilities;
	protected HttpClientCollector _httpClients;
	
	MobileEntity()
	{
		
	}
	
	MobileEntity(HttpClientCollector clients)
	{
		_httpClients = clients;
	}
	
	/**
	 * Replaces any existing collector. A "proxy" capability is applied only when it is a
	 * `MobileProxy`; any other proxy object is ignored.
	 */
	void createHttpClientCollector(String host, String user, String password, Capabilities capabilities)
	{
		_httpClients = new HttpClientCollector(host, user, password);
		_capabilities = capabilities;
		if (_capabilities != null)
		{
			Object proxy = _capabilities.getCapability("proxy");
			if (proxy != null && proxy instanceof MobileProxy )
			{
				MobileProxy mobileProxy = (MobileProxy)proxy;
				_httpClients.setProxy(mobileProxy);
			}
		}
	}
	
	protected String executeCommand(String executionId, String command, String subcommand, Map<String, String> params) throws HttpClientException
	{
		return executeCommand(executionId, command, subcommand, params, null);
	}
	
	/**
	 * Only `params` reach `printCommand`'s log line, so values passed in `securedParameters` are
	 * sent to the server but never logged here.
	 */
	protected String executeCommand(String executionId, String command, String subcommand, Map<String, String> params, Map<String, String> securedParameters) throws HttpClientException
	{
		String fullCommandName = printCommand(command, subcommand, params);
		
		Map<String, String> responseValues = getExecutionsClient().executeCommand(
				executionId, command, subcommand,
				params, securedParameters);
		
		return processResponse(fullCommandName, responseValues);
	}

	protected String executeDataCommand(String executionId, String command, String subcommand, Map<String, String> params) throws HttpClientException
	{
		return executeDataCommand(executionId, command, subcommand, params, null);
	}
	
	/**
	 * Same log, send and process sequence as `executeCommand`, but the request goes through the
	 * client's data-command call.
	 */
	String executeDataCommand(String executionId, String command, String subcommand, Map<String, String> params, Map<String, String> securedParameters) throws HttpClientException
	{
		String fullCommandName = printCommand(command, subcommand, params);
		
		Map<String, String> responseValues = getExecutionsClient().executeDataCommand(
				executionId, command, subcommand,
				params, securedParameters);
		
		return processResponse(fullCommandName, responseValues);
	}

	String printCommand(String command, String subcommand, Map<String, String> params)
	{
		// Example: command "media" with subcommand "get" gives "media get"; with a null subcommand
		// the name is just "media".
		String fullCommandName = subcommand == null ? command : command + " " + subcommand; 
		_logger.info("Execution command " + fullCommandName + " with parameters " + params);
		return fullCommandName;
	}
	
	protected abstract String processResponse(String fullCommandName, Map<String,String> responseValues) throws HttpClientException;
	
	/**
	 * The reason is checked first: exactly "ValidationFailure" yields the string "false" without
	 * looking at the flow end code. Otherwise the flow end code must equal "succeeded" ignoring
	 * case, so "SUCCEEDED" passes. An empty or absent code, or any other value, throws with the
	 * response description. Only a successful response returns the `RETURN_VALUE` entry.
	 */
	String processCommonResponse(String fullCommandName, Map<String,String> responseValues) throws HttpClientException
	{
		String returnValue;
		String reason = getResponseValue(ScriptExecutionStatusParameter.REASON, responseValues);
		if (!StringUtils.isEmpty(reason) && reason.equals(VALIDATION_FAILURE))
		{
			returnValue = Boolean.toString(false);
		}
		else
		{
			String flowEndCode = getResponseValue(ScriptExecutionStatusParameter.FLOW_END_CODE, responseValues);
			if (StringUtils.isEmpty(flowEndCode) || !flowEndCode.equalsIgnoreCase(SUCCEEDED))
			{
				String description = getResponseValue(ScriptExecutionStatusParameter.DESCRIPTION, responseValues);
				throw new HttpClientException("Failed to execute command " + fullCommandName + " : " + description);
			}
			
			returnValue = getResponseValue(ScriptExecutionStatusParameter.RETURN_VALUE, responseValues);
		}
			
		_logger.info("Got return value: " + returnValue);
		return returnValue;
	}

	String getResponseValue(IParameter parameter, Map<String,String> responseValues)
	{
		return getExecutionsClient().getResponseValue(parameter, responseValues);
	}
	
	/**
	 * A null result throws with the source named. Any other string goes through `Boolean.valueOf`,
	 * so only "true" in any case gives true and "yes" gives false.
	 */
	protected Boolean getBooleanResult(String result, String source)
	{
		if (result == null)
		{
			throw new RuntimeException("Failed to get " + source);
		}
		Boolean success = Boolean.valueOf(result);
		return success;
	}

	List<String> getListResult(String result)
	{
		List<String> elements = StringUtils.asList(result);
		return elements;
	}

	ExecutionsHttpClient getExecutionsClient() { return _httpClients.getExecutionsClient(); }
	RepositoriesHttpClient getRepositoriesClient() { return _httpClients.getRepositoriesClient(); }
	ReservationsHttpClient getReservationsClient() { return _httpClients.getReservationsClient(); }

	protected void assertParamNotNull(String paramName, Object paramValue)
	{
		if (paramValue == null)
		{
			throw new RuntimeException(paramName + " can't be null");
		}
	}
	
	void assertParamNotEmpty(String paramName, Collection paramValue)
	{
		// The null check runs first, so `isEmpty` is never called on null.
		assertParamNotNull(paramName, paramValue);

		if (paramValue.isEmpty())
		{
			throw new RuntimeException(paramName + " can't be empty");
		}
	}
	
	void assertStatus(String status, String operation)
	{
		// Status must be "success" ignoring case; anything else throws with the operation and the
		// returned status in the message.
		if (!status.equalsIgnoreCase("success"))
		{
			throw new RuntimeException("Failed to " + operation + ". Returned status is " + status);
		}
	}
	
	protected String unescapeXML(String escapedXml)
	{
		// Turns XML entities back into characters, for example "&lt;a&gt;" becomes "<a>".
		String result = StringEscapeUtils.unescapeXml(escapedXml);
		return result;
 	}
}
