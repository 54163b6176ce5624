/*
 * Turns an author JSON object into an Author. Its text fields are copied directly, and the nested
 * link, publication and image objects are handed to their own decoders. Any failure comes out as a
 * RuntimeException carrying only the original message.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.Author;
import com.jalsator.net.json.AbstractJSONDecoder;

import org.json.JSONObject;

public class AuthorJSONDecoder extends AbstractJSONDecoder<Author>
{
	/**
	 * Static fields share these decoders across all instances and calls.
	 */
	protected static final ImageJSONDecoder k_imageDecoder = new ImageJSONDecoder();
	protected static final LinkJSONDecoder k_linkDecoder = new LinkJSONDecoder();
	protected static final PublicationJSONDecoder k_publicationDecoder = new PublicationJSONDecoder();
	
	@Override
	public Author decode(JSONObject input) throws RuntimeException
	{
		try
		{
			Author data = new Author();
			
			// optString yields an empty string for a missing key, so these fields are never null.
			data.name = input.optString("name");
			data.email = input.optString("email");
			data.twitter = input.optString("twitter");
			data.title = input.optString("title");
			data.bio = input.optString("bio");
			data.company = input.optString("company");
			
			// Nested objects are decoded only when the key holds a JSON object; otherwise link,
			// publication and image are left unassigned.
			if(input.optJSONObject("link") != null)
			{
				data.link = k_linkDecoder.decode(input.optJSONObject("link"));
			}
			
			if(input.optJSONObject("publication") != null)
			{
				data.publication = k_publicationDecoder.decode(input.optJSONObject("publication"));
			}
			
			if(input.optJSONObject("image") != null)
			{
				data.image = k_imageDecoder.decode(input.optJSONObject("image"));
			}
			
			return data;
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}
