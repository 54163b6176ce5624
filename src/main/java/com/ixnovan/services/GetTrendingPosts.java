/*
 * Requests trending posts for a vertical, appends a page-size parameter and decodes the reply with
 * PostCollectionJSONDecoder under a ten-minute cache. Calls flow from loadByID through loadByPath
 * to loadByURL, and the overloads without a Context pass null onward.
 */
package com.ixnovan.services;

import android.content.Context;

import com.ixnovan.app.App;
import com.ixnovan.data.decoders.PostCollectionJSONDecoder;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.HTTPResponseHandler;
import com.jalsator.net.cache.strategies.DurationCacheStrategy;
import com.loopj.android.http.AsyncHttpClient;

public class GetTrendingPosts 
{
	public String url = "/trending/posts?vertical=${vertical}";
	public String params = "&num_per_page=${num_per_page}";
	
	AsyncHttpClient m_client;
	
	public GetTrendingPosts(AsyncHttpClient p_client)
	{
		m_client = p_client;
	}
	
	public GetTrendingPosts(AsyncHttpClient p_client, String p_URL)
	{
		m_client = p_client;
		url = p_URL;
	}

	//--------------------------------------
	//  PUBLIC
	//--------------------------------------
	
	public void loadByID(String p_vertical, int p_numPerPage, AsyncDataHandler p_handler)
	{
		loadByID(App.getContext(), p_vertical, p_numPerPage, p_handler);
	}
	
	public void loadByID(Context p_context, String p_vertical, int p_numPerPage, AsyncDataHandler p_handler)
	{
		// The vertical is filled into the relative template before the base URL is prepended, e.g.
		// "tech" gives "/trending/posts?vertical=tech".
		String URL = url.replace("${vertical}", p_vertical);
		String BaseUrl = ((App) p_context.getApplicationContext()).getGlobalProperties().getBaseAPIUrl(p_context.getApplicationContext());
		
		loadByPath(p_context, BaseUrl + URL, p_numPerPage, p_handler);
	}
	
	public void loadByPath(String p_path, int p_numPerPage, AsyncDataHandler p_handler)
	{
		loadByPath(null, p_path, p_numPerPage, p_handler);
	}
	
	public void loadByPath(Context p_context, String p_path, int p_numPerPage, AsyncDataHandler p_handler)
	{
		// p_path needs a query already, since params starts with "&", and 10 per page appends
		// "&num_per_page=10".
		String URL = p_path + params;

		URL = URL.replace("${num_per_page}", "" + p_numPerPage);
		
		loadByURL(p_context, URL, p_handler);
	}
	
	public void loadByURL(String p_URL, AsyncDataHandler p_handler)
	{
		loadByURL(null, p_URL, p_handler);
	}
	
	/**
	 * No storage, image setting or Accept header is involved here, unlike GetPosts, and the URL is
	 * requested exactly as given.
	 */
	public void loadByURL(Context p_context, String p_URL, AsyncDataHandler p_handler)
	{
		// cache for ten minutes
		m_client.get(p_context, p_URL, new HTTPResponseHandler(p_handler, new PostCollectionJSONDecoder(), new DurationCacheStrategy(600000L)));
	}
}
