/*
 * Builds a Branding from a JSON object by copying its color string, which is empty when the key is
 * missing. Failures become a RuntimeException with the original message.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.Branding;
import com.jalsator.net.json.AbstractJSONDecoder;

import org.json.JSONObject;

public class BrandingJSONDecoder extends AbstractJSONDecoder<Branding>
{	
	@Override
	public Branding decode(JSONObject input) throws RuntimeException
	{
		try
		{
			Branding data = new Branding();

			data.color = input.optString("color");
			
			return data;
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}
