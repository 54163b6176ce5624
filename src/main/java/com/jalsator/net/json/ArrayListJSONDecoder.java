package com.jalsator.net.json;

import com.jalsator.net.IStringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Decodes a JSON array with an item decoder. Anything but an array, a missing key included, gives
 * an empty list, never null; items that are not objects are skipped.
 */
public class ArrayListJSONDecoder<T> implements IStringDecoder
{
	protected final AbstractJSONDecoder<T> m_itemDecoder;
	
	public ArrayListJSONDecoder(AbstractJSONDecoder<T> p_itemDecoder)
	{
		m_itemDecoder = p_itemDecoder;
	}
	
	public ArrayList<T> decode(Object p_input) throws RuntimeException
	{
		ArrayList<T> list = new ArrayList<T>();
		
		if (p_input instanceof JSONArray)
		{
			JSONArray array = (JSONArray) p_input;
			
			for (int i = 0; i < array.length(); i++)
			{
				Object item = array.opt(i);
				
				if (item instanceof JSONObject)
				{
					list.add(m_itemDecoder.decode((JSONObject) item));
				}
			}
		}
		
		return list;
	}
	
	/**
	 * The body must be a JSON array.
	 */
	@Override
	public Object decode(String p_response) throws Throwable
	{
		return decode(new JSONArray(p_response));
	}
}
