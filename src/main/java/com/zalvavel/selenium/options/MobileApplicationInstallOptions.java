package com.zalvavel.selenium.options;

/**
 * Options of an application install. The certificate holds a desktop path until the device
 * uploads it and replaces it with the repository key. The certificate password is sent as a
 * secured parameter. Unset options send nothing.
 */
public class MobileApplicationInstallOptions {

	private Boolean _instrument;
	private Boolean _fullscreen;
	private String _certificate;
	private String _certificateUser;
	private String _certificatePassword;
	private String _certificateParams;

	public Boolean getInstrument() {
		return _instrument;
	}

	public void setInstrument(Boolean instrument) {
		_instrument = instrument;
	}

	public Boolean getFullscreen() {
		return _fullscreen;
	}

	public void setFullscreen(Boolean fullscreen) {
		_fullscreen = fullscreen;
	}

	public String getCertificate() {
		return _certificate;
	}

	public void setCertificate(String certificate) {
		_certificate = certificate;
	}

	public String getCertificateUser() {
		return _certificateUser;
	}

	public void setCertificateUser(String certificateUser) {
		_certificateUser = certificateUser;
	}

	public String getCertificatePassword() {
		return _certificatePassword;
	}

	public void setCertificatePassword(String certificatePassword) {
		_certificatePassword = certificatePassword;
	}

	public String getCertificateParams() {
		return _certificateParams;
	}

	public void setCertificateParams(String certificateParams) {
		_certificateParams = certificateParams;
	}
}
