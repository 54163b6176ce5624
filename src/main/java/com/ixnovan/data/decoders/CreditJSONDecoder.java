/*
 * Builds a Credit from a JSON object's href and title strings, each empty when absent. Any error
 * is rethrown as a RuntimeException with its message.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.Credit;
import com.jalsator.net.json.AbstractJSONDecoder;

import org.json.JSONObject;

public class CreditJSONDecoder extends AbstractJSONDecoder<Credit>
{	
	@Override
	public Credit decode(JSONObject input) throws RuntimeException
	{
		try
		{
			Credit data = new Credit();
			
			data.href = input.optString("href");
			data.title = input.optString("title");
			
			return data;
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}
