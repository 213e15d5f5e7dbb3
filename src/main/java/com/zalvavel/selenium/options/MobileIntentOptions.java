package com.zalvavel.selenium.options;

/**
 * Intent used to open an activity: its action, category, data URI, flags and extra arguments.
 * Unset parts are left out of the intent.
 */
public class MobileIntentOptions {

	private String _action;
	private String _category;
	private String _data;
	private String _flags;
	private String _arguments;

	public String getAction() {
		return _action;
	}

	public void setAction(String action) {
		_action = action;
	}

	public String getCategory() {
		return _category;
	}

	public void setCategory(String category) {
		_category = category;
	}

	public String getData() {
		return _data;
	}

	public void setData(String data) {
		_data = data;
	}

	public String getFlags() {
		return _flags;
	}

	public void setFlags(String flags) {
		_flags = flags;
	}

	public String getArguments() {
		return _arguments;
	}

	public void setArguments(String arguments) {
		_arguments = arguments;
	}
}
