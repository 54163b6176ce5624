/*
 * Builds a Vertical from JSON. It reads id and label as strings, decodes the subverticals array
 * into a list of SubVerticals, and passes the optional branding, link and posts objects through
 * shared decoders. sponsored defaults to false, and each decoded vertical is written to the debug
 * log.
 */
package com.ixnovan.data.decoders;

import android.util.Log;

import com.ixnovan.data.SubVertical;
import com.ixnovan.data.Vertical;
import com.jalsator.net.json.AbstractJSONDecoder;
import com.jalsator.net.json.ArrayListJSONDecoder;

import org.json.JSONObject;

public class VerticalJSONDecoder extends AbstractJSONDecoder<Vertical> 
{
	protected static final BrandingJSONDecoder k_brandingDecoder = new BrandingJSONDecoder();
	protected static final LinkJSONDecoder k_linkDecoder = new LinkJSONDecoder();
	protected static final ArrayListJSONDecoder<SubVertical> k_subVerticalDecoder = new ArrayListJSONDecoder<SubVertical>(new SubVerticalJSONDecoder());
	
	//--------------------------------------
	//  PUBLIC METHODS
	//--------------------------------------
	
	public Vertical decode(JSONObject p_input) throws RuntimeException
	{
		
		try
		{
			Vertical data = new Vertical();
			
			// Unlike the section decoder, a missing id or label becomes an empty string rather
			// than null.
			data.id = p_input.optString("id");
			data.label = p_input.optString("label");
			data.subverticals = k_subVerticalDecoder.decode(p_input.opt("subverticals"));
			
			if(p_input.optJSONObject("branding") != null)
				data.branding = k_brandingDecoder.decode(p_input.getJSONObject("branding"));
			
			if(p_input.optJSONObject("link") != null)
				data.link = k_linkDecoder.decode(p_input.getJSONObject("link"));
			
			if(p_input.optJSONObject("posts") != null)
				data.posts = k_linkDecoder.decode(p_input.getJSONObject("posts"));
			
			data.sponsored = p_input.optBoolean("sponsored", false);
			// Runs on every decode, so a verticals list of any length produces one log line per
			// entry.
			Log.d("VERTICAL_DECODER", "vert created: " + data.toString());
			return data;
		}
		catch(Throwable e)
		{
			// Only the message survives, and the original exception is not kept as the cause.
			throw new RuntimeException(e.getMessage());
		}
	}
}
