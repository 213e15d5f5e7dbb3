/*
 * Wraps repository item operations (upload, delete, download and list) around the inherited HTTP
 * client. Each call starts from initParameters(), adds its own values, and makes the path
 * request-ready with encodeResource. It then builds a Request of the matching RequestType and
 * sends it. Upload and delete read a status out of the returned value map, download hands back the
 * raw response stream, and list collects the values found at ITEMS_XPATH.
 */
package com.zalvavel.httpclient.repository;

import com.zalvavel.httpclient.Credentials;
import com.zalvavel.httpclient.HttpClient;
import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.httpclient.ParameterValue;
import com.zalvavel.httpclient.Request;
import com.zalvavel.httpclient.RequestType;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RepositoriesHttpClient extends HttpClient {
	
	private static final String ITEMS_XPATH = "/response/items/item";
	
	public RepositoriesHttpClient(String address, Credentials credentials,
			String protocol) {
		super(address, credentials, protocol);
	}
	
	public RepositoriesHttpClient(String address, Credentials credentials) {
		super(address, credentials);
	}
	
	/**
	 * Always asks the server to overwrite an existing item by sending overwrite=true, then
	 * delegates to the three-argument upload.
	 */
	public String upload(String path, byte[] bytes) throws HttpClientException {
		List<ParameterValue> parameters = new LinkedList<ParameterValue>();
		addParameter(parameters, "overwrite", "true");
		
		return upload(path, bytes, parameters);
	}
	
	public String upload(String path, byte[] bytes, List<ParameterValue> parameters) throws HttpClientException {
		List<ParameterValue> result = initParameters();
		// As in list, a null list means only the base parameters are sent, and the caller's list is
		// copied in, not modified.
		if (parameters != null) {
			result.addAll(parameters);
		}
		// Only trimming and space escaping happen here, so " docs/my file.txt " becomes
		// "docs/my%20file.txt"; other characters go out unchanged.
		path = encodeResource(path);
		Request request = new Request(RequestType.UPLOAD_REPOSITORY_ITEM, path, result);
		request.setContent(bytes);
		Map<String, String> values = sendValuesRequest(request, null);
		String status = getStatus(values);
		return status;
	}
	
	public String delete(String path) throws HttpClientException {
		return delete(path, false);
	}
	
	/**
	 * force is sent as the literal string "true" or "false"; the one-argument delete always sends
	 * "false".
	 */
	public String delete(String path, boolean force) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		
		addParameter(parameters, "force", String.valueOf(force));
		
		path = encodeResource(path);
		Request request = new Request(RequestType.DELETE_REPOSITORY_ITEM, path, parameters);
		Map<String, String> values = sendValuesRequest(request, null);
		String status = getStatus(values);
		
		return status;
	}
	
	/**
	 * Unlike the other calls, the response body is not parsed; the stream from sendDataRequest is
	 * returned as is.
	 */
	public InputStream download(String path) throws HttpClientException {
		List<ParameterValue> parameters = initParameters();
		path = encodeResource(path);
		Request request = new Request(RequestType.DOWNLOAD_REPOSITORY_ITEM, path, parameters);
		InputStream content = sendDataRequest(request);
		return content;
	}
	
	public List<String> list(String path) throws HttpClientException {
		return list(path, null);
	}	
	
	/**
	 * Extra parameters are appended after the base ones; the item strings are picked from each
	 * /response/items/item node of the reply.
	 */
	public List<String> list(String path, List<ParameterValue> parameters) throws HttpClientException {	
		List<ParameterValue> result = initParameters();
		if (parameters != null) {
			result.addAll(parameters);
		}
		path = encodeResource(path);
		Request request = new Request(RequestType.LIST_REPOSITORY_ITEMS, path, result);
		List<String> values = sendListValuesRequest(request, ITEMS_XPATH);
		
		return values;
	}

	/**
	 * Calls trim() first, so a null path throws NullPointerException before any request is built.
	 */
	private String encodeResource(String resource) {
		String trimmedResource = resource.trim();
		return trimmedResource.replace(" ", "%20");
	}

	@Override
	protected int getNLevelsToSkipInResult() {
		return 1;		//i.e. ignores result element char (<result>) and select only its sub elements
	}
}
