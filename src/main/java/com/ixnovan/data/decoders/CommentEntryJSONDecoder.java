/*
 * Decodes a single comment with its ratings, date and nested replies. Replies run back through a
 * list decoder built on this same class, so the reply tree is decoded recursively to whatever
 * depth the JSON has.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.CommentEntry;
import com.jalsator.net.json.AbstractJSONDecoder;
import com.jalsator.net.json.ArrayListJSONDecoder;

import org.json.JSONObject;

public class CommentEntryJSONDecoder extends AbstractJSONDecoder<CommentEntry>
{
	/**
	 * Creating an instance here does not rerun static initialisation, so this self-reference is
	 * built only once.
	 */
	protected static final ArrayListJSONDecoder<CommentEntry> k_commentsDecoder = new ArrayListJSONDecoder<CommentEntry>(new CommentEntryJSONDecoder());
	protected static final DateStringDecoder k_dateDecoder = new DateStringDecoder();
	
	@Override
	public CommentEntry decode(JSONObject input) throws RuntimeException 
	{
		try
		{
			CommentEntry data = new CommentEntry();
			
			data.id = input.optString("id");
			data.author = input.optString("author");
			data.content = input.optString("content");
			data.rate_down = input.optInt("rate_down");
			data.rate_up = input.optInt("rate_up");
			// A missing date reaches DateStringDecoder as an empty string.
			data.date = k_dateDecoder.decode(input.optString("date"));
			data.replies = k_commentsDecoder.decode(input.opt("replies"));
			
			return data;
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}
