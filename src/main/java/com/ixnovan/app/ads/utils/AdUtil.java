package com.ixnovan.app.ads.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixnovan.app.App;
import com.ixnovan.app.R;
import com.jalsator.app.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Ad placement for the DFP banners of the post lists and post pages. An ad unit is the ad root
 * (string ad_root), then the route of the post's section, then the page ("/Homepage", "/Post").
 * The routes come from the server's ad-path table ({base}/ads/iphone), which maps a section id
 * to its ad path under the root.
 */
public class AdUtil
{
	public static final String TAG = "AdUtil";
	/** Key of the table's route for sections it does not name. */
	public static final String DEFAULT_ROUTE = "default";
	
	public enum DisplayAdSize
	{
		BANNER(AdSize.BANNER),
		RECTANGLE(AdSize.MEDIUM_RECTANGLE);
		
		public final AdSize adSize;
		
		DisplayAdSize(AdSize p_adSize)
		{
			adSize = p_adSize;
		}
	}
	
	protected static final Map<String, String> s_adPaths = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	
	/**
	 * Loads the ad-path table in the background. Until it arrives, and when it fails, every
	 * section gets the root itself.
	 */
	public static void getRemoteAdPaths(Context p_context)
	{
		String url = ((App) p_context.getApplicationContext()).getGlobalProperties().getBaseAPIUrl(p_context) + "/ads/iphone";
		OkHttpClient client = new OkHttpClient.Builder()
				.readTimeout(100, TimeUnit.SECONDS)
				.build();
		
		client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				Log.e(TAG, "Could not load the ad paths: " + e.getMessage());
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				try
				{
					JSONObject table = new JSONObject(response.body().string());
					synchronized (s_adPaths)
					{
						for (Iterator<String> keys = table.keys(); keys.hasNext(); )
						{
							String key = keys.next();
							s_adPaths.put(key, table.getString(key));
						}
					}
				}
				catch (JSONException e)
				{
					Log.e(TAG, "Bad ad path table: " + e.getMessage());
				}
			}
		});
	}
	
	public static String getAdRoot()
	{
		return BaseApplication.getContext().getString(R.string.ad_root);
	}
	
	/**
	 * The route of a section under the ad root ("/sai"), the default route for sections the table
	 * does not name, or "" while there is no table.
	 */
	public static String obtainAdRoute(String p_section)
	{
		String path;
		
		synchronized (s_adPaths)
		{
			path = p_section != null ? s_adPaths.get(p_section) : null;
			if (path == null)
				path = s_adPaths.get(DEFAULT_ROUTE);
		}
		
		if (path == null)
			return "";
		
		String root = getAdRoot();
		return path.startsWith(root) ? path.substring(root.length()) : path;
	}
	
	/**
	 * Requests an ad for the unit. Page type, position ("atf", "btf") and the post's comma
	 * separated ad tags go along as targeting. A view keeps the first unit it was given.
	 */
	public static void loadAd(PublisherAdView p_ad, String p_adUnitPath, String p_pageType, String p_position, String p_adTags)
	{
		if (p_ad.getAdUnitId() == null)
			p_ad.setAdUnitId(p_adUnitPath);
		
		PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
		request.addCustomTargeting("type", p_pageType);
		if (p_position != null)
			request.addCustomTargeting("pos", p_position);
		if (p_adTags != null && p_adTags.length() > 0)
			request.addCustomTargeting("tags", Arrays.asList(p_adTags.split(",")));
		
		p_ad.loadAd(request.build());
	}
	
	/**
	 * Sizes the ad, gives it the id ad_data and adds it to the container. The listener, when
	 * given, hears of the ad's loads and failures.
	 */
	public static PublisherAdView insertStaticAd(PublisherAdView p_ad, ViewGroup p_container, DisplayAdSize p_size, AdListener p_listener)
	{
		sizeAndTag(p_ad, p_size);
		if (p_listener != null)
			p_ad.setAdListener(p_listener);
		
		p_container.addView(p_ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return p_ad;
	}
	
	/**
	 * As insertStaticAd, into a frame; p_centered centres the ad across the frame.
	 */
	public static PublisherAdView insertAd(PublisherAdView p_ad, FrameLayout p_container, DisplayAdSize p_size, boolean p_centered)
	{
		sizeAndTag(p_ad, p_size);
		
		p_container.addView(p_ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				p_centered ? Gravity.CENTER_HORIZONTAL : Gravity.NO_GRAVITY));
		
		return p_ad;
	}
	
	/**
	 * Sizes the ad and gives it the id ad_data, by which its row finds it again.
	 */
	private static void sizeAndTag(PublisherAdView p_ad, DisplayAdSize p_size)
	{
		p_ad.setAdSizes(p_size.adSize);
		p_ad.setId(R.id.ad_data);
	}
	
	/**
	 * The table as it stands, section id to ad path.
	 */
	public static Map<String, String> getAdPaths()
	{
		synchronized (s_adPaths)
		{
			return new TreeMap<String, String>(s_adPaths);
		}
	}
}
