package com.zalvavel.selenium.options;

/**
 * Criteria of a device search. A device matches when it matches every criterion that is set.
 */
public class MobileDeviceFindOptions {

	private String _os;
	private String _osVersion;
	private String _model;
	private String _manufacturer;
	private String _location;

	public String getOs() {
		return _os;
	}

	public void setOs(String os) {
		_os = os;
	}

	public String getOsVersion() {
		return _osVersion;
	}

	public void setOsVersion(String osVersion) {
		_osVersion = osVersion;
	}

	public String getModel() {
		return _model;
	}

	public void setModel(String model) {
		_model = model;
	}

	public String getManufacturer() {
		return _manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		_manufacturer = manufacturer;
	}

	public String getLocation() {
		return _location;
	}

	public void setLocation(String location) {
		_location = location;
	}

	/**
	 * Shown in the messages of a failed search.
	 */
	@Override
	public String toString() {
		return "os=" + _os + ", osVersion=" + _osVersion + ", model=" + _model
				+ ", manufacturer=" + _manufacturer + ", location=" + _location;
	}
}
