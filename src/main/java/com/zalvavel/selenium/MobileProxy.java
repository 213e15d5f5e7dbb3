package com.zalvavel.selenium;

/**
 * An HTTP proxy for the cloud clients, given in the "proxy" capability. The user and password
 * are used only when both are set.
 */
public class MobileProxy
{
	private String _host;
	private int _port;
	private String _user;
	private String _password;
	
	public MobileProxy(String host, int port)
	{
		this(host, port, null, null);
	}
	
	public MobileProxy(String host, int port, String user, String password)
	{
		_host = host;
		_port = port;
		_user = user;
		_password = password;
	}
	
	public String getHost()
	{
		return _host;
	}
	
	public int getPort()
	{
		return _port;
	}
	
	public String getUser()
	{
		return _user;
	}
	
	public String getPassword()
	{
		return _password;
	}
	
	/**
	 * The password is left out, since the proxy is written to the log.
	 */
	@Override
	public String toString()
	{
		return (_user == null ? "" : _user + "@") + _host + ":" + _port;
	}
}
