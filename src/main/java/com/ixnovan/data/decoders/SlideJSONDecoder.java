/*
 * Decodes a slide's name, title and content as strings, each empty when absent, and always gives
 * it an image, taken either from the input or from a bundled default JSON asset.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.Slide;
import com.jalsator.net.json.AbstractJSONDecoder;
import com.jalsator.utils.AppUtil;

import org.json.JSONObject;

public class SlideJSONDecoder extends AbstractJSONDecoder<Slide>
{
	protected static final ImageJSONDecoder k_imageDecoder = new ImageJSONDecoder();
	
	//--------------------------------------
	//  PUBLIC METHODS
	//--------------------------------------
	
	public Slide decode(JSONObject p_input) throws RuntimeException
	{
		try
		{
			Slide data = new Slide();
			
			data.name = p_input.optString("name");
			data.title = p_input.optString("title");
			data.content = p_input.optString("content");

			// A missing, JSON null or non-object image takes the default image instead.
			if (p_input.optJSONObject("image") != null)
			{
				data.image = k_imageDecoder.decode(p_input.optJSONObject("image"));
			}
			else
			{
				// The asset is read and parsed again for every slide that lacks an image, and a
				// read or parse failure lands in the catch below.
				data.image = k_imageDecoder.decode(new JSONObject(AppUtil.readFromAssetsFile("default_image_node.json")));
			}
			
			return data;
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}
