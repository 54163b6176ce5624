/*
 * Fetches the list of verticals from the API and decodes the top-level JSON array into Vertical
 * objects. The response is cached for one day, and no custom headers are sent.
 */
package com.ixnovan.services;

import android.content.Context;

import com.ixnovan.app.App;
import com.ixnovan.data.decoders.VerticalJSONDecoder;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.HTTPResponseHandler;
import com.jalsator.net.cache.strategies.DurationCacheStrategy;
import com.jalsator.net.json.ArrayListJSONDecoder;
import com.loopj.android.http.AsyncHttpClient;

public class GetVerticals 
{
	/**
	 * Relative path joined to the base API URL; the two-argument constructor replaces it.
	 */
	public String url = "/verticals/";
	
	AsyncHttpClient m_client;
	
	public GetVerticals(AsyncHttpClient p_client)
	{
		m_client = p_client;
	}
	
	public GetVerticals(AsyncHttpClient p_client, String p_URL)
	{
		m_client = p_client;
		url = p_URL;
	}
	
	//--------------------------------------
	//  PUBLIC
	//--------------------------------------
	
	public void load(AsyncDataHandler p_handler)
	{
		load(App.getContext(), p_handler);
	}
	
	public void load(Context p_context, AsyncDataHandler p_handler)
	{
		// The cast needs the application context to be App, which provides the base URL.
		String BaseUrl = ((App) p_context.getApplicationContext()).getGlobalProperties().getBaseAPIUrl(p_context.getApplicationContext());
		// cache for one day
		m_client.get(p_context, BaseUrl + url, new HTTPResponseHandler(p_handler, new ArrayListJSONDecoder(new VerticalJSONDecoder()), new DurationCacheStrategy(86400000L)));
	}
}
