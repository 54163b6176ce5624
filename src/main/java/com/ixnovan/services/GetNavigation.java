/*
 * Fetches the navigation tree from the API with a versioned Accept header and decodes the
 * top-level JSON array into a list of Sections, caching the response for a day.
 */
package com.ixnovan.services;

import android.content.Context;

import com.ixnovan.app.App;
import com.ixnovan.data.decoders.SectionJSONDecoder;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.HTTPResponseHandler;
import com.jalsator.net.cache.strategies.DurationCacheStrategy;
import com.jalsator.net.json.ArrayListJSONDecoder;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class GetNavigation 
{
	/**
	 * Path appended to the base API URL; the two-argument constructor replaces it.
	 */
	public String url = "/navigation/";
	
	AsyncHttpClient m_client;
	
	public GetNavigation(AsyncHttpClient p_client)
	{
		m_client = p_client;
	}
	
	public GetNavigation(AsyncHttpClient p_client, String p_URL)
	{
		m_client = p_client;
		url = p_URL;
	}
	
	//--------------------------------------
	//  PUBLIC
	//--------------------------------------
	
	public void load(AsyncDataHandler p_handler)
	{
		// Delegates with the context that App exposes statically.
		load(App.getContext(), p_handler);
	}
	
	public void load(Context p_context, AsyncDataHandler p_handler)
	{
		Header[] headers = new Header[]{ new BasicHeader("Accept","application/vnd.bi.v1.full+json")};
		
		// The application context must be the App class, or this cast fails; App supplies the base
		// URL.
		String BaseUrl = ((App) p_context.getApplicationContext()).getGlobalProperties().getBaseAPIUrl(p_context.getApplicationContext());
		// cache for one day
		m_client.get(p_context, BaseUrl + url,  headers, null, new HTTPResponseHandler(p_handler, new ArrayListJSONDecoder(new SectionJSONDecoder()), new DurationCacheStrategy(86400000L)));
	}
}
