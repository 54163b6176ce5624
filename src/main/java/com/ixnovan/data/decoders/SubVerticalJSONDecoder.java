/*
 * Maps a JSON object onto a SubVertical holding its name and href, each an empty string when its
 * key is missing.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.SubVertical;
import com.ixnovan.data.Vertical;
import com.jalsator.net.json.AbstractJSONDecoder;

import org.json.JSONObject;

public class SubVerticalJSONDecoder extends AbstractJSONDecoder<SubVertical> 
{
	//--------------------------------------
	//  PUBLIC METHODS
	//--------------------------------------
	
	public SubVertical decode(JSONObject p_input) throws RuntimeException
	{
		
		try
		{
			SubVertical data = new SubVertical();
			
			data.name = p_input.optString("name");
			data.href = p_input.optString("href");
			
			return data;
		}
		catch(Throwable e)
		{
			// Any failure is rethrown as a RuntimeException that carries just its message.
			throw new RuntimeException(e.getMessage());
		}
	}
}
