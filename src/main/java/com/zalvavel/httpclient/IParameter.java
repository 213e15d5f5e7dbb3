package com.zalvavel.httpclient;

/**
 * A parameter name as it is written in a request URL or read from a reply.
 */
public interface IParameter {

	String asUrlParameter();
}
