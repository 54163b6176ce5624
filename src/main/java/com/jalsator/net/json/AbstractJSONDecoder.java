package com.jalsator.net.json;

import com.jalsator.net.IStringDecoder;

import org.json.JSONObject;

/**
 * Decodes a JSON object into a T. Decoders are shared by concurrent decoding threads, so they keep
 * no state between calls.
 */
public abstract class AbstractJSONDecoder<T> implements IStringDecoder
{
	public abstract T decode(JSONObject p_input) throws RuntimeException;
	
	/**
	 * The body must be a JSON object.
	 */
	@Override
	public Object decode(String p_response) throws Throwable
	{
		return decode(new JSONObject(p_response));
	}
}
