package com.jalsator.net;

/**
 * Turns a response body into the result handed to the data handler. Runs on a background thread;
 * a throw makes the request fail.
 */
public interface IStringDecoder
{
	public Object decode(String p_response) throws Throwable;
}
