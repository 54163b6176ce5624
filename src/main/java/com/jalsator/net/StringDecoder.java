/*
 * Returns the response text unchanged as the decoded result.
 */
package com.jalsator.net;

public class StringDecoder implements IStringDecoder
{

	@Override
	public Object decode(String p_response) throws Throwable 
	{
		return p_response;
	}

}
