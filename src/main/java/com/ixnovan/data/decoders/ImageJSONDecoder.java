/*
 * Decodes an image JSON object into an Image: the caption, an optional credit, and up to four
 * renditions (original, thumbnail, medium and large), each decoded by the shared
 * ImageSourceJSONDecoder. A rendition that is missing or not an object is skipped, and that field
 * is left unassigned. Failures become a RuntimeException with the original message.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.Image;
import com.jalsator.net.json.AbstractJSONDecoder;

import org.json.JSONObject;

public class ImageJSONDecoder extends AbstractJSONDecoder<Image>
{	
	protected static final CreditJSONDecoder k_creditDecoder = new CreditJSONDecoder();
	protected static final ImageSourceJSONDecoder k_imageSrcDecoder = new ImageSourceJSONDecoder();
	
	@Override
	public Image decode(JSONObject input) throws RuntimeException
	{
		try
		{
			Image data = new Image();
			
			data.caption = input.optString("caption");
			
			if(input.optJSONObject("credit") != null)
			{
				data.credit = k_creditDecoder.decode(input.optJSONObject("credit"));
			}
			
			// Each size is checked on its own, so an image that has only a thumbnail still
			// decodes.
			if (input.optJSONObject("original") != null) {
				data.original = k_imageSrcDecoder.decode(
				    input.optJSONObject("original"));
			}

			if (input.optJSONObject("thumbnail") != null) {
				data.thumbnail = k_imageSrcDecoder.decode(
				    input.optJSONObject("thumbnail"));
			}

			if (input.optJSONObject("medium") != null) {
				data.medium = k_imageSrcDecoder.decode(
				    input.optJSONObject("medium"));
			}
			
			if (input.optJSONObject("large") != null) {
				data.large = k_imageSrcDecoder.decode(
				    input.optJSONObject("large"));
			}
		
			return data;
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}
