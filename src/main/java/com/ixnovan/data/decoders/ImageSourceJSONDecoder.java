/*
 * Wraps one image rendition's src string in an ImageSource; the string is empty when src is
 * missing. Errors are rethrown as a RuntimeException that keeps the message.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.ImageSource;
import com.jalsator.net.json.AbstractJSONDecoder;

import org.json.JSONObject;

public class ImageSourceJSONDecoder extends AbstractJSONDecoder<ImageSource>
{	
	@Override
	public ImageSource decode(JSONObject input) throws RuntimeException
	{
		try
		{
			ImageSource data = new ImageSource();
			
			data.src = input.optString("src");		
			
			return data;
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}
