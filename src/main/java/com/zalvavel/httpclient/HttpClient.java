package com.zalvavel.httpclient;

import com.zalvavel.httpclient.utils.FileUtils;
import com.zalvavel.httpclient.utils.StringUtils;
import com.zalvavel.httpclient.utils.UrlUtils;
import com.zalvavel.httpclient.utils.XmlUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP client for Perfecto Mobile Web API (PWE) REST interface.
 * 
 */
public class HttpClient {

	private static final Logger _logger = LoggerFactory.getLogger(HttpClient.class);

	// protocol : can be http:// or https://
	public static final String PROTOCOL_PREFIX="https://";
	public static final String LOCAL_PROTOCOL_PREFIX="http://";
	public static final String DEFAULT_ADDRESS = "https://www.zalvavel.com/";
	
	private String _address;
	private Credentials _credentials;
	private DocumentBuilder _documentBuilder = null;
    /**
     * Shared by all clients in the JVM.
     */
    private static Proxy _proxy;

	private static String defaultProtocol  = PROTOCOL_PREFIX; // "https://" or "http://"
	/**
	 * Copied from the static default when the instance is created, so a later setProtocol call
	 * does not change existing clients.
	 */
	private String instanceProtocol = defaultProtocol;
	/**
	 * Construct HTTP client.
	 * 
	 * @param address cloud URL or host name.
	 * @param credentials user credentials (user name and password).
	 * @param protocol protocol prefix used when the address has none.
	 */
	public HttpClient(String address, Credentials credentials,String protocol) {
		// The instance protocol must be set before setAddress, because setAddress uses it to
		// prefix an address that has no protocol.
		setInstanceProtocol(protocol);
		setAddress(address);
		this._credentials = credentials;
	}
	
	/**
	 * Construct HTTP client.
	 * 
	 * @param address cloud URL or host name.
	 * @param credentials user credentials (user name and password).
	 */
	public HttpClient(String address, Credentials credentials) {
		setAddress(address);
		this._credentials = credentials;
	}
	
	public static void setProtocol(String protocol) {
		// The assert compares references, so callers must pass one of the two constants itself. An
		// equal string built elsewhere fails when assertions are enabled, and with assertions off
		// any value is accepted.
		assert protocol==PROTOCOL_PREFIX||protocol==LOCAL_PROTOCOL_PREFIX;
		defaultProtocol = protocol;
	}
	
	public void setInstanceProtocol(String protocol) {
		assert protocol==PROTOCOL_PREFIX||protocol==LOCAL_PROTOCOL_PREFIX;
		instanceProtocol = protocol;
	}
	
	/**
	 * Construct HTTP client to work with the default address.
	 * 
	 * @param credentials user credentials (user name and password).
	 */
	public HttpClient(Credentials credentials) {
		this(DEFAULT_ADDRESS, credentials);
	}
	
	/**
	 * Send request and return response values. Response format should be
	 * 'XML', which is the default. For 'XML' response the method will parse
	 * and return all the unique values (e.g. 'message' or 'content'). For
	 * JSON, this method will return empty map.
	 *
	 * @param request request to send.
	 * @param requiredProperties if not null, will return only those property values.
	 * @return map of response key-value pairs, or empty map if response is not
	 *         in 'XML' format.
	 */
	public Map<String, String> sendValuesRequest(Request request, Set<String> requiredProperties) throws HttpClientException {
		// The HTTP code is not checked here, so an XML error body is parsed and returned like any
		// other reply.
		StringResponse response = sendTextRequest(request);
		Map<String, String> responseValues = parseResponse(requiredProperties, response);		
		return responseValues; 
	}
	
	/**
	 * Parse response values. For 'XML' response the method will parse
	 * and return all the unique values (e.g. 'message' or 'content'). For
	 * other content types, this method will return empty map.
	 *
	 * @param requiredProperties if not null, will return only those property values.
	 * @param response response to parse.
	 * @return map of response key-value pairs, or empty map if response is not
	 * 			in 'XML' format.
	 */
	protected Map<String, String> parseResponse(Set<String> requiredProperties, StringResponse response)
			throws HttpClientException {
		
		// This empty map is returned as is for replies that are not XML.
		Map<String, String> responseValues = new HashMap<String, String>();
		if (isXmlContentType(response)) {
			responseValues = XmlUtils.parseResponse(response.getResponseString(), null, requiredProperties, getNLevelsToSkipInResult());
			if (_logger.isInfoEnabled()) {
				_logger.info("Response values: " + responseValues);
			}
		}
		return responseValues;
		
	}

	/**
	 * Send request and return response as {@link Document} instance. Response format should be
	 * 'XML', which is the default. For 'XML' response the method will parse
	 * and return a {@link Document} instance representing the response.
	 *
	 * @param request request to send.
	 * @return {@link Document} instance for 'XML' response,
	 *         or null otherwise.
	 */
	public Document sendDocumentRequest(Request request) throws HttpClientException {
		StringResponse response = sendTextRequest(request);
		// Stays null for any reply that is not XML.
		Document doc = null;
		if (isXmlContentType(response)) {
			doc = buildDocument(response.getResponseString());
		}
		return doc;
	}

	/**
	 * Send request and return response values. Response format should be
	 * 'XML', which is the default. For 'XML' response the method will parse
	 * and return nodes with the specified xpath
	 * and return all values. For JSON, this method will return empty list.
	 *
	 * @param request request to send.
	 * @param xpath xpath to filter XML document.
	 * @return list of response values, or empty list if response is not
	 *         in 'XML' format.
	 */
	public List<String> sendListValuesRequest(Request request, String xpath)
			throws HttpClientException {
		
		StringResponse response = sendTextRequest(request);

		List<String> responseValues = new LinkedList<String>();
		if (isXmlContentType(response)) {
			responseValues = XmlUtils.parseListResponse(response.getResponseString(), xpath, null);
			if (_logger.isInfoEnabled()) {
				_logger.info("Response values: " + responseValues);
			}
		}
		return responseValues;
	}

	/**
	 * Send request and return response values. Response format should be
	 * 'XML', which is the default. For 'XML' response the method will parse
	 * and return nodes with the specified xpath
	 * and return all values. For JSON, this method will return empty list.
	 *
	 * @param request request to send.
	 * @param xpath xpath to filter XML document.
	 * @param requiredItems if not empty, will return only those property values.
	 * @return list of response key-value maps, or empty list if response is not
	 *         in 'XML' format.
	 */
	public List<Map<String,String>> sendListMapValuesRequest(Request request, String xpath,
			Set<String> requiredItems) throws HttpClientException {
		StringResponse response = sendTextRequest(request);

		List<Map<String, String>> responseValues = new LinkedList<Map<String,String>>();
		if (isXmlContentType(response)) {
			responseValues = XmlUtils.parseListMapResponse(response.getResponseString(), xpath, requiredItems, getNLevelsToSkipInResult());
			if (_logger.isInfoEnabled()) {
				_logger.info("Response values: " + responseValues);
			}
		}
		return responseValues;
	}

	
	private boolean isXmlContentType(Response response) {
		
		String contentType = response.getContentType();
		// This is a substring match, so a content type with extra parameters such as a charset
		// still counts as XML.
		if (contentType != null && contentType.contains(MediaType.XML.getContentType())) {
			return true;
		}
		return false;
		
	}

	protected int getNLevelsToSkipInResult() {
		
		// Subclasses override this to change how many outer XML levels the parsers skip before
		// collecting values.
		return 2;
	}

	protected void asAdmin(boolean asAdmin, List<ParameterValue> parameters) {
		if (asAdmin) {
			String paramName = GenericParameter.ADMIN.asUrlParameter();
			// Nothing is added when asAdmin is false, so the server default applies.
			addParameter(parameters, paramName, Boolean.toString(asAdmin));
		}
	}
	
	private URL buildUrl(Request request) throws HttpClientException {
		if (request == null) {
			throw new IllegalArgumentException("Invalid request.");
		}
		
		// Build URL base
		RequestUrlBuilder urlBuilder = new RequestUrlBuilder(_address);
		urlBuilder.addRequest(request);
		if (_credentials != null) {
			urlBuilder.addCredentials(_credentials, request.getEncoding());
		}

		String urlStr = urlBuilder.getUrl();
		try {
			// Add additional URL string parameters
			if (!StringUtils.isEmpty(request.getStringParameters())) {
				// The extra parameters are appended as given, after the credentials, with no
				// encoding added here.
				urlStr += request.getStringParameters();
			}
			URL url = new URL(urlStr);
			if (_logger.isInfoEnabled()) {
				_logger.info("URL = " + RequestUrlBuilder.getURLForPrinting(urlStr));
			}
			return url;
		}
		catch (MalformedURLException e) {
			throw new HttpClientException("Failed to build URL for request " + request, e);
		}		
	}
	
	/**
	 * Send request and return string contents the response. Returned response may be either data
	 * or XML document.
	 * To get the data from the response, please call
	 * {@link StringResponse#getResponseString()}.
	 *
	 * @param request request to send.
	 * @return string contents of response.
	 */
	protected StringResponse sendTextRequest(Request request) throws HttpClientException {
		
		if (_logger.isInfoEnabled()) {
			_logger.info("Processing request " + request);
		}
		
		URL url = buildUrl(request);
		InputStreamResponse response;
		try {
			response = sendRequest(request, url);
			return readResponse(response);
		}
		catch (IOException e) {
			// url is never null here, because buildUrl throws before the try block on failure.
			throw new HttpClientException("Error while processing HTTP request for URL " + RequestUrlBuilder.getURLForPrinting(url.toString()) + " : "
					+ e.getLocalizedMessage(), e);
		}
	}

	private StringResponse readResponse(InputStreamResponse response)
			throws HttpClientException, UnsupportedEncodingException,
			IOException {
		InputStream stream = response.getResponseStream();
		if (stream == null) {
			throw new HttpClientException("No stream received from http connection");
		}
		// Decoded as UTF-8 whatever charset the server declares.
		InputStreamReader inputStreamReader = new InputStreamReader(stream, "UTF-8");
		BufferedReader bufferReader = new BufferedReader(inputStreamReader);
		try {
			StringBuilder builder = new StringBuilder();
			String outputString;
			// readLine drops line terminators, and the lines are rejoined with "\n". CRLF replies
			// therefore come back with LF, and with no trailing newline.
			while ((outputString = bufferReader.readLine()) != null) {
				if (builder.length() != 0) {
					builder.append("\n");
				}
				builder.append(outputString);
			}
			String responseString = builder.toString();
			if (_logger.isInfoEnabled()) {
				_logger.info("Response: " + responseString);
			}

			StringResponse stringResponse = new StringResponse(responseString, response.getHttpCode(), response.getContentType());
			return stringResponse;
		}
		finally {
			// Closing the reader also closes the connection stream.
			bufferReader.close();
		}
	}

	private InputStreamResponse sendRequest(Request request, URL url)
			throws IOException {
		byte[] content = request.getContent();
		String contentType = null;
		// A content type is derived only when there is a body and an item id. Otherwise no
		// Content-Type header is sent.
		if (content != null) {
			String resourceId = request.getItemId();
			if (resourceId != null) {
				HttpMediaType mediaType = FileUtils.getFileContentType(resourceId);
				if (mediaType != null) {
					contentType = mediaType.getContentType();
				}
			}
		}
		InputStreamResponse response = sendRequest(url, content, contentType);
		return response;
	}

	public static InputStreamResponse sendRequest(URL url)
			throws IOException {
		return sendRequest(url, null, null);
	}

	public static InputStreamResponse sendRequest(URL url, byte[] content, String contentType) throws IOException {
		HttpURLConnection connection = openConnection(url);
		if (content != null) {
			if (contentType != null) {
				// Request properties can only be set before connect, so Content-Type must come
				// first.
				connection.setRequestProperty("Content-Type", contentType);
			}
			connection.connect();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			outStream.write(content);
			outStream.writeTo(connection.getOutputStream());
			outStream.close();
		}
		
		InputStreamResponse response = getResponse(connection);
        return response;
	}

	private static HttpURLConnection openConnection(URL url) throws IOException {
		
		HttpURLConnection connection;
		if (_proxy != null) {
			connection = (HttpURLConnection)url.openConnection(_proxy);
		} else {
			connection = (HttpURLConnection)url.openConnection();
		}
		// Output is enabled on every connection. The JDK sends the request as POST only once
		// getOutputStream is called, which happens only when there is content; otherwise it stays
		// GET.
		connection.setDoOutput(true);
		return connection;
		
	}


	private static InputStreamResponse getResponse(
			HttpURLConnection connection) throws IOException {
		
		// For a request without content, this call is what actually sends the request.
		int code = connection.getResponseCode();
		String contentType = connection.getContentType();
		InputStream stream = null;
		// For HTTP error codes the JDK's getInputStream throws, so the error body is taken from
		// getErrorStream instead. That stream may be null when there is no body, which
		// readResponse rejects.
		if (UrlUtils.isErrorCode(code)) {
			String urlForPrinting = RequestUrlBuilder.getURLForPrinting(connection.getURL().toString());
			_logger.error("Request: " + urlForPrinting + " returned with error code " + code + " and content type " + contentType);
			stream = connection.getErrorStream();
		} 
		else {
			stream = connection.getInputStream();
		}
		InputStreamResponse response = new InputStreamResponse(stream, code, contentType);
		return response;
	}

	/**
	 * Send request and return response as an input stream of bytes. If response format is
	 * {@link ResponseFormat#XML}, the input stream will contain XML string
	 * (accessible by BufferedReader). Otherwise, it will contain binary data.
	 *
	 * @param request request to send.
	 * @return input stream of the response.
	 */
	protected InputStream sendDataRequest(Request request) throws HttpClientException {
		
		if (_logger.isInfoEnabled()) {
			_logger.info("Processing request " + request);
		}
		
		URL url = buildUrl(request);
		InputStreamResponse response;
		try {
			response = sendRequest(request, url);
			// An error reply is read as text so its error message can be reported. If the message
			// is absent or the body is not XML, the exception carries only the URL and the code.
			if (UrlUtils.isErrorCode(response.getHttpCode())) {
				StringResponse errorResponse = readResponse(response);
				Map<String, String> responseValues = parseResponse(null, errorResponse);
				String errorMessage = getResponseValue(GenericParameter.ERROR_MESSAGE, responseValues);
				if (errorMessage == null) {
					throw new HttpClientException("Request for URL " + RequestUrlBuilder.getURLForPrinting(url.toString() + " failed with code " +
							response.getHttpCode()));
				}
				else {
					throw new HttpClientException(errorMessage);
				}
			}
			InputStream stream = response.getResponseStream();
			// The caller owns the returned stream and must close it.
			return stream;
		} catch (IOException e) {
			throw new HttpClientException("Error while processing HTTP request for URL " + RequestUrlBuilder.getURLForPrinting(url.toString()) + " : "
					+ e.getLocalizedMessage(), e);
		}	
	}

	/**
	 * @return the PWC cloud URL.
	 */
	public String getAddress() {
		return _address;
	}
	
	/**
	 * Set PWC cloud address or host name.
	 */
	public void setAddress(String address) {
		
		// A null or empty address falls back to DEFAULT_ADDRESS, which already ends with "/".
		if (StringUtils.isEmpty(address)) {
			this._address = DEFAULT_ADDRESS;
		}
		else {
			String addrLowercase = address.toLowerCase();
			if (!addrLowercase.startsWith(PROTOCOL_PREFIX)&&
					!addrLowercase.startsWith(LOCAL_PROTOCOL_PREFIX)) {
				// In the two-argument constructor, this is the default protocol in effect when the
				// client was created.
				_address = instanceProtocol + address;
			}
			else {
				_address = address;
			}
			// The stored address always ends with "/".
			if (!_address.endsWith("/")) {
				_address = _address + "/";
			}
		}
		
	}

	private Document buildDocument(String xml) throws HttpClientException {
		
		try {
			if (_documentBuilder == null) {
				_documentBuilder =
						DocumentBuilderFactory.newInstance().newDocumentBuilder();
			}
			// Encoded as UTF-8 to match how readResponse decoded it.
			byte[] bytes = xml.getBytes("UTF-8");
			InputStream input = new ByteArrayInputStream(bytes);
			Document doc = XmlUtils.read(input);
			return doc;
		} catch (ParserConfigurationException e) {
			throw new HttpClientException("Cannot parse XML documents.", e);
		} catch (DocumentException e) {
			// The whole reply text goes into the exception message.
			throw new HttpClientException("Failed to parse XML document: " + xml, e);
		} catch (IOException e) {
			throw new HttpClientException("Failed to parse XML document: " + xml, e);
		}
		
	}
	
	/**
	 * Initialize client-specific URL parameters.
	 * 
	 * @return list of URL parameters.
	 */
	public List<ParameterValue> initParameters() {
				
		List<ParameterValue> parameters = new LinkedList<ParameterValue>();

		// All requests use the 'XML' response format.
		addParameter(parameters, GenericParameter.RESPONSE_FORMAT, ResponseFormat.XML.asUrlParameter());
		
		return parameters;
	}

	protected static void addParameter(List<ParameterValue> parameters, String name, String value) {
		
		ParameterValue paramValue = new ParameterValue(name, value);
		parameters.add(paramValue);
		
	}

	/**
	 * Add URL parameter.
	 * 
	 * @param parameters parameter list to extend.
	 * @param parameter parameter name.
	 * @param value parameter value.
	 * 
	 * @see #addParameter(List, String, String)
	 */
	protected void addParameter(List<ParameterValue> parameters, IParameter parameter, String value) {
		
		ParameterValue paramValue = new ParameterValue(parameter, value);
		parameters.add(paramValue);
		
	}

	/**
	 * Return the response value as string.
	 * 
	 * @param parameter response value parameter name.
	 * @param responseValues response value map obtained after parsing.
	 * 
	 * @return the response value as string, or 'null' if no such data is found.
	 */
	public String getResponseValue(IParameter parameter, Map<String, String> responseValues) {
		
		// responseValues must not be null. A missing key yields null.
		String value = responseValues.get(parameter.asUrlParameter());
		return value;
		
	}

	/**
	 * Return 'status' response value. If missing, throw an exception.
	 * 
	 * @param responseValues response value map obtained after parsing.
	 * @return the 'status' response value.
	 * @throws HttpClientException if missing.
	 */
	protected String getStatus(Map<String, String> responseValues) throws HttpClientException {
		
		String status = getResponseValue(GenericParameter.STATUS, responseValues);
		// If both status and error message are absent, the exception is thrown with a null
		// message.
		if (status == null) {
			String errorMessage = getResponseValue(GenericParameter.ERROR_MESSAGE, responseValues);
			throw new HttpClientException(errorMessage);
		}
		return status;
		
	}

	/**
	 * Set proxy service for requests to the server.
	 * @param proxy the proxy
	 */
	public static void setProxy(Proxy proxy) {
		// Static, so this applies to every client, but only to connections opened after the call.
		// Passing null goes back to direct connections.
		HttpClient._proxy = proxy;
	}
	
	/**
	 * Set proxy credentials.
	 * 
	 * @param user user name.
	 * @param password password.
	 */
	public static void setProxyCredentials(String user, String password) {
		
		Authenticator authenticator = new HttpClientAuthenticator(user, password);
		// Authenticator.setDefault is process-wide and applies to every URL connection in the JVM,
		// not just this client.
		Authenticator.setDefault(authenticator);
		
	}
	
	@Override
	public String toString() {
		
		ReflectionToStringBuilder toStringBuilder = new ReflectionToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
		// Every other instance field, including the credentials, is printed through its own
		// toString. Static fields are not included.
		toStringBuilder.setExcludeFieldNames("_documentBuilder");
		return toStringBuilder.toString();
		
	}
}
