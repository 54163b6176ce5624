/*
 * Reads a comment summary: an optional link decoded by LinkJSONDecoder, and an integer count.
 * Errors surface as a RuntimeException with the original message.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.CommentCollectionSource;
import com.jalsator.net.json.AbstractJSONDecoder;

import org.json.JSONObject;

public class CommentCollectionSourceJSONDecoder extends AbstractJSONDecoder<CommentCollectionSource>
{
	protected static final LinkJSONDecoder k_linkDecoder = new LinkJSONDecoder();
	
	@Override
	public CommentCollectionSource decode(JSONObject input) throws RuntimeException
	{
		try
		{
			CommentCollectionSource data = new CommentCollectionSource();
			
			if(input.optJSONObject("link") != null)
			{
				data.link = k_linkDecoder.decode(input.optJSONObject("link"));
			}
			
			// optInt gives 0 when count is missing or not numeric.
			data.count = input.optInt("count");
			
			return data;
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e.getMessage());
		}		
	}
}
