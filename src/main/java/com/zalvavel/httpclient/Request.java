package com.zalvavel.httpclient;

import java.util.List;

/**
 * One request to the cloud: its type, the item it works on (if any), its URL parameters and an
 * optional body.
 */
public class Request {

	private static final String DEFAULT_ENCODING = "UTF-8";

	private RequestType _type;
	private String _itemId;
	private List<ParameterValue> _parameters;
	private byte[] _content;
	private String _stringParameters;

	public Request(RequestType type, List<ParameterValue> parameters) {
		this(type, null, parameters);
	}

	public Request(RequestType type, String itemId, List<ParameterValue> parameters) {
		_type = type;
		_itemId = itemId;
		_parameters = parameters;
	}

	public RequestType getType() {
		return _type;
	}

	public String getItemId() {
		return _itemId;
	}

	public List<ParameterValue> getParameters() {
		return _parameters;
	}

	public byte[] getContent() {
		return _content;
	}

	public void setContent(byte[] content) {
		_content = content;
	}

	public String getEncoding() {
		return DEFAULT_ENCODING;
	}

	public String getStringParameters() {
		return _stringParameters;
	}

	@Override
	public String toString() {
		// Parameter values may hold secrets, so only the operation and the item are printed.
		return _type + (_itemId == null ? "" : " " + _itemId);
	}
}
