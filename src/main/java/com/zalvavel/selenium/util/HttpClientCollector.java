/*
 * Builds the execution, repository and reservation HTTP clients against one host with one set of
 * credentials, and holds them for callers to fetch. setProxy configures a proxy through static
 * calls on HttpClient, so it is not tied to the three clients held here and applies to requests
 * made after the call.
 */
package com.zalvavel.selenium.util;

import com.zalvavel.httpclient.Credentials;
import com.zalvavel.httpclient.HttpClient;
import com.zalvavel.httpclient.execution.ExecutionsHttpClient;
import com.zalvavel.httpclient.repository.RepositoriesHttpClient;
import com.zalvavel.httpclient.reservation.ReservationsHttpClient;
import com.zalvavel.selenium.MobileProxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientCollector {
	
	private static final Logger _logger = LoggerFactory.getLogger(HttpClientCollector.class);

	/**
	 * All three clients share the same Credentials object built from user and password.
	 */
	public HttpClientCollector(String host, String user, String password)
	{
		Credentials credentials = new Credentials(user, password);
		
		_executionsClient = new ExecutionsHttpClient(host, credentials);
		_repositoriesClient = new RepositoriesHttpClient(host, credentials);
		_reservationsClient = new ReservationsHttpClient(host, credentials);
	}
	
	/**
	 * Proxy credentials are set only when both user and password are non-null; otherwise the proxy
	 * is configured without them.
	 */
	public void setProxy(MobileProxy mobileProxy)
    {
		_logger.info("Using Proxy " + mobileProxy);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(mobileProxy.getHost(), mobileProxy.getPort()));
        
        /* Set the proxy settings of the http client classes for use in future requests */
        HttpClient.setProxy(proxy);
        
        String user = mobileProxy.getUser();
        String password = mobileProxy.getPassword();
        if(user != null && password != null)
        {
            HttpClient.setProxyCredentials(user, password);
        }
	}

	public ExecutionsHttpClient getExecutionsClient() {
		return _executionsClient;
	}

	public RepositoriesHttpClient getRepositoriesClient() {
		return _repositoriesClient;
	}

	public ReservationsHttpClient getReservationsClient() {
		return _reservationsClient;
	}

	/**
	 * Assigned once in the constructor; the getters return these same instances on every call.
	 */
	private ExecutionsHttpClient _executionsClient;
	private RepositoriesHttpClient _repositoriesClient;
	private ReservationsHttpClient _reservationsClient;

	

	
	
}
