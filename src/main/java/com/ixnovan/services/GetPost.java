/*
 * Loads one post by ID. The ID fills the ${post_id} slot of the path and the base API URL is
 * prepended. PostJSONDecoder decodes the reply, which is cached for one week.
 */
package com.ixnovan.services;

import android.content.Context;

import com.ixnovan.app.App;
import com.ixnovan.data.decoders.PostJSONDecoder;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.HTTPResponseHandler;
import com.jalsator.net.cache.strategies.DurationCacheStrategy;
import com.loopj.android.http.AsyncHttpClient;

public class GetPost 
{
	public String url = "/posts/${post_id}";
	
	AsyncHttpClient m_client;
	
	public GetPost(AsyncHttpClient p_client)
	{
		m_client = p_client;
	}
	
	public GetPost(AsyncHttpClient p_client, String p_URL)
	{
		m_client = p_client;
		url = p_URL;
	}

	//--------------------------------------
	//  PUBLIC
	//--------------------------------------
	
	public void loadByID(String p_ID, AsyncDataHandler p_handler)
	{
		loadByID(App.getContext(), p_ID, p_handler);
	}
	
	public void loadByID(Context p_context, String p_ID, AsyncDataHandler p_handler)
	{
		// The cast requires the application context to be App, which supplies the base URL.
		String BaseUrl = ((App) p_context.getApplicationContext()).getGlobalProperties().getBaseAPIUrl(p_context.getApplicationContext());

		//remove slashes from ID when it starts with one
		String postId = (p_ID.indexOf('/') == 0) ? p_ID.replace("/", "") : p_ID;
		// cache for one week
		m_client.get(p_context, BaseUrl + url.replace("${post_id}", postId), new HTTPResponseHandler(p_handler, new PostJSONDecoder(), new DurationCacheStrategy(604800000L)));
	}
}
