/*
 * Requests one page of a post's comments by filling the post ID, page number and page size into
 * the URL template. CommentCollectionJSONDecoder decodes the reply, and nothing is cached, so each
 * call reaches the server.
 */
package com.ixnovan.services;

import android.content.Context;

import com.ixnovan.app.App;
import com.ixnovan.data.decoders.CommentCollectionJSONDecoder;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.HTTPResponseHandler;
import com.jalsator.net.cache.strategies.NoCacheStrategy;
import com.loopj.android.http.AsyncHttpClient;

public class GetPostComments 
{
	public String url = "/posts/${post_id}/comments?page=${page}&num_per_page=${num_per_page}";
	
	AsyncHttpClient m_client;
	
	public GetPostComments(AsyncHttpClient p_client)
	{
		m_client = p_client;
	}
	
	public GetPostComments(AsyncHttpClient p_client, String p_URL)
	{
		m_client = p_client;
		url = p_URL;
	}

	//--------------------------------------
	//  PUBLIC
	//--------------------------------------
	
	public void loadByID(String p_ID, int p_page, int p_numPerPage, AsyncDataHandler p_handler)
	{
		loadByID(App.getContext(), p_ID, p_page, p_numPerPage, p_handler);
	}
	
	public void loadByID(Context p_context, String p_ID, int p_page, int p_numPerPage, AsyncDataHandler p_handler)
	{
		String BaseUrl = ((App) p_context.getApplicationContext()).getGlobalProperties().getBaseAPIUrl(p_context.getApplicationContext());
		
		// Placeholders are replaced after the base URL is prepended, and the ID goes in unchanged,
		// without the slash stripping GetPost applies.
		String URL = (BaseUrl + url).replace("${post_id}", p_ID);
		URL = URL.replace("${page}", "" + p_page);
		// For page 2 and 20 per page the query ends "page=2&num_per_page=20".
		URL = URL.replace("${num_per_page}", "" + p_numPerPage);
		
		m_client.get(p_context, URL, new HTTPResponseHandler(p_handler, new CommentCollectionJSONDecoder(), new NoCacheStrategy()));
	}
}
