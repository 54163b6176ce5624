/*
 * Decodes a page of comments: its links, optional pagination, and three comment lists (regular,
 * bleachered and featured). All three lists go through the same list decoder backed by
 * CommentEntryJSONDecoder. Any exception is rethrown as a RuntimeException holding only the
 * original message.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.CommentCollection;
import com.ixnovan.data.CommentEntry;
import com.ixnovan.data.Link;
import com.jalsator.net.json.AbstractJSONDecoder;
import com.jalsator.net.json.ArrayListJSONDecoder;

import org.json.JSONObject;

public class CommentCollectionJSONDecoder extends AbstractJSONDecoder<CommentCollection>
{
	protected static final ArrayListJSONDecoder<CommentEntry> k_commentsDecoder = new ArrayListJSONDecoder<CommentEntry>(new CommentEntryJSONDecoder());
	protected static final ArrayListJSONDecoder<Link> k_linksDecoder = new ArrayListJSONDecoder<Link>(new LinkJSONDecoder());
	protected static final PaginationJSONDecoder k_paginationDecoder = new PaginationJSONDecoder();
	
	@Override
	public CommentCollection decode(JSONObject input) throws RuntimeException
	{
		try
		{
			CommentCollection data = new CommentCollection();

			// opt passes the raw value, possibly null or not an array, straight to the list
			// decoder.
			data.links = k_linksDecoder.decode(input.opt("links"));
			
			// The optJSONObject check guarantees that getJSONObject below finds an object and does
			// not throw.
			if(input.optJSONObject("pagination") != null) 
			{
				data.pagination = k_paginationDecoder.decode(input.getJSONObject("pagination"));
			}
			
			
			data.entries = k_commentsDecoder.decode(input.opt("entries"));
			data.bleachered_entries = k_commentsDecoder.decode(input.opt("bleachered_entries"));
			data.featured_entries = k_commentsDecoder.decode(input.opt("featured_entries"));
			
			return data;
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}
