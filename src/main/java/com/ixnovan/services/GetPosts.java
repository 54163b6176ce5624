/*
 * Builds paged post-list URLs for a vertical or a search path and requests them with a ten-minute
 * cache. Each request reads the vertical and page back out of its final URL and clears that
 * vertical's stored posts when the page is 1. It then hands a PostCollectionJSONDecoder the
 * storage and vertical name. Whether images are requested depends on the Wi-Fi state and a stored
 * user setting. Calls run from loadByID or loadBySearch through loadByPath to loadByURL.
 */
package com.ixnovan.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixnovan.app.App;
import com.ixnovan.app.PostStorage;
import com.ixnovan.app.SettingsStorage;
import com.ixnovan.data.decoders.PostCollectionJSONDecoder;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.HTTPResponseHandler;
import com.jalsator.net.cache.strategies.DurationCacheStrategy;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class GetPosts 
{
	public String url = "/posts?vertical=${vertical}";
	/**
	 * loadByPath appends this to every path, and ${with_images} stays in place until loadByURL
	 * fills it.
	 */
	public String params = "&page=${page}&num_per_page=${num_per_page}&with_images=${with_images}";
	public String SearchUrl = "/posts/search/query?search=";
	
	public String lastVertical;
	public int p_page;
	AsyncHttpClient m_client;
	
	public GetPosts(AsyncHttpClient p_client)
	{
		m_client = p_client;
	}
	
	public GetPosts(AsyncHttpClient p_client, String p_URL)
	{
		m_client = p_client;
		url = p_URL;
	}

	//--------------------------------------
	//  PUBLIC
	//--------------------------------------
	
	public void loadByID(String p_vertical, int p_page, int p_numPerPage, AsyncDataHandler p_handler)
	{
		lastVertical = p_vertical;
		loadByID(App.getContext(), p_vertical, p_page, p_numPerPage, p_handler);
	}
	
	public void loadByID(Context p_context, String p_vertical, int p_page, int p_numPerPage, AsyncDataHandler p_handler)
	{
		String BaseUrl = ((App) p_context.getApplicationContext()).getGlobalProperties().getBaseAPIUrl(p_context.getApplicationContext());
		String URL;

		if("Search".equals(p_vertical))
		{
			// For the "Search" vertical the search path replaces the template, so the ${vertical}
			// replacement below finds nothing to change.
			URL = (BaseUrl + SearchUrl) + "cyber";
		} else {
			URL = (BaseUrl + url);
		}
		lastVertical = p_vertical;

		URL = URL.replace("${vertical}", p_vertical);
		loadByPath(p_context, URL, p_page, p_numPerPage, p_handler);
	}
	
	/**
	 * p_path is used as a complete path, and params is appended to it directly.
	 */
	public void loadBySearch(Context p_context, String p_path, int p_page, int p_numPerPage, AsyncDataHandler p_handler)
	{
		loadByPath(p_context, p_path, p_page, p_numPerPage, p_handler);
	}
	
	public void loadByPath(String p_path, int p_page, int p_numPerPage, AsyncDataHandler p_handler)
	{
		loadByPath(App.getContext(), p_path, p_page, p_numPerPage, p_handler);
	}
	
	public void loadByPath(Context p_context, String p_path, int p_page, int p_numPerPage, AsyncDataHandler p_handler)
	{
		// This is plain concatenation, so p_path should already hold a "?" query that the leading
		// "&" of params can extend.
		String URL = p_path + params;

		URL = URL.replace("${page}", "" + p_page);
		URL = URL.replace("${num_per_page}", "" + p_numPerPage);

		loadByURL(p_context, URL, p_handler);
		
	}
	
	public void loadByURL(String p_URL, AsyncDataHandler p_handler)
	{
		loadByURL(App.getContext(), p_URL, p_handler);
	}
	
	public void loadByURL(Context p_context, String p_URL, AsyncDataHandler p_handler)
	{
		Header[] headers = new Header[]{ new BasicHeader("Accept","application/vnd.bi.v1.full+json")};
		Boolean withImages;

		PostStorage myStorage = new PostStorage(p_context.getApplicationContext());

		String tempVertical = this.getVerticalParam(p_URL);
		Integer tempPage = this.getPageParam(p_URL);

		// first page starts a fresh list for this vertical
		if(tempPage == 1) {
			myStorage.clearVertical(tempVertical);
		}

        try {
			// The result is unused, and any exception is only logged, so the request still goes
			// ahead.
			myStorage.getCurrentPostList();
        } catch (Exception e) {
            try {
                Log.i("Problem getting current post list", " current post list");
            } catch (Exception e1) {
				Log.i("Problem trying to create database", "stuff");
            }
        }

		PostCollectionJSONDecoder tempDecoder = new PostCollectionJSONDecoder();
		tempDecoder.m_postStorage = myStorage;
		tempDecoder.m_verticalName = tempVertical;

		ConnectivityManager connManager = (ConnectivityManager) p_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result is handled below the same way as a disconnected Wi-Fi link.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		SettingsStorage Settings = new SettingsStorage(p_context.getApplicationContext());

		// off Wi-Fi, images are skipped when the user restricted them to Wi-Fi
		if (mWifi != null && mWifi.isConnected())
		{
			withImages = true;
		}
		else
		{
			if(Settings.getSettingFromDB("DownloadImagesWifi"))
			{
				withImages = false;
			}
			else
			{
				withImages = true;
			}
		}

		// For example, mobile data with DownloadImagesWifi set gives with_images=0, and the
		// decoder is given the same flag.
		String finalUrl = p_URL.replace("${with_images}", String.valueOf(withImages? 1 : 0));
		tempDecoder.withImages = withImages;
		// cache for ten minutes
		m_client.get(p_context, finalUrl, headers, null, new HTTPResponseHandler(p_handler, tempDecoder, new DurationCacheStrategy(600000L)));
	}

	/**
	 * Returns the text between "vertical=" and the next "&", e.g. "?vertical=tech&page=2" gives
	 * "tech". It returns "home" when the key is absent or ends the URL.
	 */
	public String getVerticalParam(String tempUrl)
	{
		if(tempUrl.contains("vertical=")) {
			String[] urlParts = tempUrl.split("vertical=");
			if (urlParts.length > 1) {
				String[] stopItem = urlParts[1].split("&");
				return stopItem[0];
			} else {
				Log.i("Problem finding vertical", "parameter");
			}
		}
		return "home";
	}

	/**
	 * Takes the number after "&page=" up to the next "&", e.g. "&page=3&num_per_page=10" gives 3.
	 * The contains test also matches "num_per_page=", but the split on "&page=" skips that, so 1
	 * is returned when no "&page=" exists. A non-numeric value such as an unfilled ${page} makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public int getPageParam(String tempUrl)
	{
		Integer page = 1;

		if(tempUrl.contains("page=")){

			String[] urlParts = tempUrl.split("&page=");
			if(urlParts.length > 1) {
				String[] stopItem = urlParts[1].split("&");

				page = Integer.valueOf(stopItem[0]);
			} else {
				Log.i("Problem finding vertical", "parameter");
			}
		}
		return page;
	}
}
