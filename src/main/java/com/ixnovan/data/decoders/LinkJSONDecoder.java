/*
 * Maps a link object's rel, href and title strings onto a Link, each empty when absent. Links
 * built here therefore never have a null rel when PostCollection looks for the next page.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.Link;
import com.jalsator.net.json.AbstractJSONDecoder;

import org.json.JSONObject;

public class LinkJSONDecoder extends AbstractJSONDecoder<Link>
{	
	@Override
	public Link decode(JSONObject input) throws RuntimeException
	{
		try
		{
			Link data = new Link();

			data.rel = input.optString("rel");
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
