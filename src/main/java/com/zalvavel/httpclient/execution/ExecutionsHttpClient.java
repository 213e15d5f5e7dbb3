package com.zalvavel.httpclient.execution;

import com.zalvavel.httpclient.Credentials;
import com.zalvavel.httpclient.GenericParameter;
import com.zalvavel.httpclient.HttpClient;
import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.httpclient.MediaType;
import com.zalvavel.httpclient.ParameterValue;
import com.zalvavel.httpclient.Request;
import com.zalvavel.httpclient.RequestType;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Client for executions: starts and ends them (or plays inside them), runs device commands in
 * them and downloads their reports. Command parameters are sent as "param.NAME"; secured ones as
 * "securedParam.NAME" in the request body, so they never stand in a URL that is logged.
 */
public class ExecutionsHttpClient extends HttpClient {

	private static final String PARAM_PREFIX = "param.";
	private static final String SECURED_PARAM_PREFIX = "securedParam.";

	public ExecutionsHttpClient(String address, Credentials credentials, String protocol) {
		super(address, credentials, protocol);
	}

	public ExecutionsHttpClient(String address, Credentials credentials) {
		super(address, credentials);
	}

	public ScriptExecutionResult startExecution(String scriptName) throws HttpClientException {
		return start(RequestType.START_EXECUTION, null, scriptName);
	}

	/**
	 * Starts a play inside the given (already running) execution.
	 */
	public ScriptExecutionResult startPlay(String executionId, String scriptName) throws HttpClientException {
		return start(RequestType.START_PLAY, executionId, scriptName);
	}

	private ScriptExecutionResult start(RequestType type, String executionId, String scriptName) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		if (scriptName != null) {
			addParameter(parameters, "scriptName", scriptName);
		}
		Request request = new Request(type, executionId, parameters);
		Map<String, String> values = sendValuesRequest(request, null);
		String newExecutionId = getResponseValue(ScriptExecutionStatusParameter.EXECUTION_ID, values);
		if (newExecutionId == null) {
			throw new HttpClientException(getResponseValue(GenericParameter.ERROR_MESSAGE, values));
		}
		return new ScriptExecutionResult(newExecutionId, getResponseValue(ScriptExecutionStatusParameter.REPORT_KEY, values));
	}

	public String endExecution(String executionId) throws HttpClientException {
		return sendStatusRequest(RequestType.END_EXECUTION, executionId);
	}

	public String stopPlay(String executionId) throws HttpClientException {
		return sendStatusRequest(RequestType.STOP_PLAY, executionId);
	}

	private String sendStatusRequest(RequestType type, String executionId) throws HttpClientException {
		Request request = new Request(type, executionId, initParameters());
		Map<String, String> values = sendValuesRequest(request, null);
		return getStatus(values);
	}

	/**
	 * The execution's state and its report's details, as the cloud keeps them.
	 */
	public Map<String, String> getExecutionStatus(String executionId) throws HttpClientException {
		Request request = new Request(RequestType.EXECUTION_STATUS, executionId, initParameters());
		Map<String, String> values = sendValuesRequest(request, null);
		checkError(values);
		return values;
	}

	/**
	 * Runs a command with its parameters in the URL and the secured ones in the body.
	 */
	public Map<String, String> executeCommand(String executionId, String command, String subcommand,
			Map<String, String> params, Map<String, String> securedParams) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		addCommandParameters(parameters, command, subcommand, params);
		Request request = new Request(RequestType.EXECUTE_COMMAND, executionId, parameters);
		request.setContent(getBody(null, securedParams, request.getEncoding()));
		return sendCommand(request);
	}

	/**
	 * Runs a command whose parameters carry data (text, file content), so all of them go in the
	 * body and none in the URL.
	 */
	public Map<String, String> executeDataCommand(String executionId, String command, String subcommand,
			Map<String, String> params, Map<String, String> securedParams) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		addCommandParameters(parameters, command, subcommand, null);
		Request request = new Request(RequestType.EXECUTE_COMMAND, executionId, parameters);
		request.setContent(getBody(params, securedParams, request.getEncoding()));
		return sendCommand(request);
	}

	private void addCommandParameters(List<ParameterValue> parameters, String command, String subcommand, Map<String, String> params) {
		addParameter(parameters, "command", command);
		if (subcommand != null) {
			addParameter(parameters, "subcommand", subcommand);
		}
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				addParameter(parameters, PARAM_PREFIX + param.getKey(), param.getValue());
			}
		}
	}

	private Map<String, String> sendCommand(Request request) throws HttpClientException {
		Map<String, String> values = sendValuesRequest(request, null);
		checkError(values);
		return values;
	}

	private byte[] getBody(Map<String, String> params, Map<String, String> securedParams, String encoding) throws HttpClientException {
		StringBuilder body = new StringBuilder();
		try {
			appendBodyParameters(body, PARAM_PREFIX, params, encoding);
			appendBodyParameters(body, SECURED_PARAM_PREFIX, securedParams, encoding);
			// Without any parameter the request has no body and stays a GET.
			return body.length() == 0 ? null : body.toString().getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new HttpClientException("Failed to encode command parameters", e);
		}
	}

	private void appendBodyParameters(StringBuilder body, String prefix, Map<String, String> params, String encoding) throws UnsupportedEncodingException {
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() != 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(prefix + param.getKey(), encoding)).append("=");
				if (param.getValue() != null) {
					body.append(URLEncoder.encode(param.getValue(), encoding));
				}
			}
		}
	}

	/**
	 * A reply that carries an error message fails with that message.
	 */
	private void checkError(Map<String, String> values) throws HttpClientException {
		String errorMessage = getResponseValue(GenericParameter.ERROR_MESSAGE, values);
		if (errorMessage != null) {
			throw new HttpClientException(errorMessage);
		}
	}

	public InputStream downloadReport(String reportKey, MediaType mediaType) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		addParameter(parameters, "format", mediaType.asUrlParameter());
		Request request = new Request(RequestType.DOWNLOAD_REPORT, reportKey, parameters);
		return sendDataRequest(request);
	}

	/**
	 * Downloads one attachment of the report, by the path and type the report gives it.
	 */
	public InputStream downloadAttachment(String reportKey, String attachmentPath, String type) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		addParameter(parameters, "attachment", attachmentPath);
		addParameter(parameters, "type", type);
		Request request = new Request(RequestType.DOWNLOAD_ATTACHMENT, reportKey, parameters);
		return sendDataRequest(request);
	}
}
