/*
 * Turns one JSON object into a Publication, taking its name and, only when "link" holds a JSON
 * object, decoding that link through a shared link decoder.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.Publication;
import com.ixnovan.data.Slide;
import com.jalsator.net.json.AbstractJSONDecoder;

import org.json.JSONObject;

public class PublicationJSONDecoder extends AbstractJSONDecoder<Publication>
{
	protected static final LinkJSONDecoder k_linkDecoder = new LinkJSONDecoder();
	
	//--------------------------------------
	//  PUBLIC METHODS
	//--------------------------------------
	
	public Publication decode(JSONObject p_input) throws RuntimeException
	{
		try
		{
			Publication data = new Publication();
			
			// optString without a default gives an empty string when name is missing.
			data.name = p_input.optString("name");
			if(p_input.optJSONObject("link") != null)
				data.link = k_linkDecoder.decode(p_input.optJSONObject("link"));

			return data;
		}
		catch(Throwable e)
		{
			// Any failure, Errors included, becomes a RuntimeException that keeps only the
			// message, not the original cause.
			throw new RuntimeException(e.getMessage());
		}
	}
}
