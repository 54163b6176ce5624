package com.calsato.network;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.components.middlewear.ResultCallbackDeuce;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

/**
 * This class serves as a high level abstraction of the network requests that can be made.
 */
public class NetworkRequestController
{
	public static String TAG = NetworkRequestController.class.getCanonicalName();

	/**
	 * This method allows the caller to make a single post request.
	 * @param postId The post id of the post whose data we wish to fetch
	 * @param callback This callback provides the raw response that is delivered on the main thread.
	 */
	public static void fetchSinglePost(String postId, final ResultCallback<String> callback, String acceptHeader)
	{
		try
		{
			// The wrapper forwards to callback only when it is non-null, so callers may pass null.
			// The timeout is the read timeout in milliseconds.
			NetworkManager.getInstance().makeSecureGETRequest(CalsatoApplication.URLManager.POST_URL + "/" + postId, new ResultCallback<String>()
			{
				@Override
				public void onResponse(String result)
				{
					if(callback != null){
						callback.onResponse(result);
					}
				}

				@Override
				public void onFailure(String errorMsg)
				{
					if(callback != null){
						callback.onFailure(errorMsg);
					}
				}
			}, acceptHeader, NetworkManager.DEFAULT_REQUEST_TIMEOUT, "Fetching Single Post", false);
		} catch (OAuthCommunicationException exc)
		{
			// OAuthCommunicationException carries the server's response body, which becomes the
			// failure message. The other OAuth exceptions report their own message.
			if(callback != null){
				callback.onFailure(exc.getResponseBody());
			}
		}
		catch(OAuthExpectationFailedException | OAuthMessageSignerException exc)
		{
			if(callback != null){
				callback.onFailure(exc.getMessage());
			}
		}
	}

	/**
	 * This method allows the caller to make a navigation data request.
	 * @param callback This callback provides the raw response that is delivered on the main thread.
     */
	public static void fetchNavigationData(final ResultCallback<String> callback)
	{
		try
		{
			// The Accept header is always FULL_DATA_HEADER for navigation data.
			NetworkManager.getInstance().makeSecureGETRequest(CalsatoApplication.URLManager.VERTICAL_URL, new ResultCallback<String>()
			{
				@Override
				public void onResponse(String result)
				{
					if(callback != null){
						callback.onResponse(result);
					}
				}

				@Override
				public void onFailure(String errorMsg)
				{
					if(callback != null){
						callback.onFailure(errorMsg);
					}
				}
			}, NetworkManager.FULL_DATA_HEADER, NetworkManager.DEFAULT_REQUEST_TIMEOUT, "Fetching Navigation Data", false);
		} catch (OAuthCommunicationException exc)
		{
			if(callback != null){
				callback.onFailure(exc.getResponseBody());
			}
		}
		catch(OAuthExpectationFailedException | OAuthMessageSignerException exc)
		{
			if(callback != null){
				callback.onFailure(exc.getMessage());
			}
		}
	}

	/**
	 * This method allows the caller to make a landing page post request.
	 * @param callback This callback provides the raw response that is delivered on the main thread.
	 * @param vertical The vertical that is to be fetched
	 * @param page The page number
     * @param numPerPage The number of items to fetch per page
     */
	public static void fetchLandingPagePosts(final ResultCallback<String> callback, String vertical, int page, int numPerPage, int includeImages, String acceptHeader)
	{
		try
		{
			// Values are concatenated without URL encoding. For example, page 2, numPerPage 10 and
			// includeImages 1 give "&page=2&num_per_page=10&with_images=1" after the vertical
			// parameter.
			String urlString = CalsatoApplication.URLManager.POST_URL + "?vertical="+vertical+"&page="+page+"&num_per_page="+numPerPage+"&with_images="+includeImages;
			NetworkManager.getInstance().makeSecureGETRequest(urlString, new ResultCallback<String>()
			{
				@Override
				public void onResponse(String result)
				{
					if(callback != null){
						callback.onResponse(result);
					}
				}

				@Override
				public void onFailure(String errorMsg)
				{
					if(callback != null){
						callback.onFailure(errorMsg);
					}
				}
			}, acceptHeader, NetworkManager.DEFAULT_REQUEST_TIMEOUT, "Posts for vertical: "+vertical, false);
		} catch (OAuthCommunicationException exc)
		{
			if(callback != null){
				callback.onFailure(exc.getResponseBody());
			}
		}
		catch(OAuthExpectationFailedException | OAuthMessageSignerException exc)
		{
			if(callback != null){
				callback.onFailure(exc.getMessage());
			}
		}
	}

	/**
	 * Results are delivered on the thread that called this method, as body plus the X-Ad-Settings
	 * header.
	 */
	public static void fetchAdPathData(final ResultCallbackDeuce<String, String> callback){

		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one, or it throws. Both callbacks are posted to that thread.
		final Handler handler = new Handler();
		String url = CalsatoApplication.URLManager.ADS_URL;
		String acceptHeader = "application/vnd.bi.v1+json";
		// Uses the same app-only signing as makeSecureGETRequest, but builds its own client with
		// the default request timeout in both branches.
		OkHttpOAuthConsumer consumer = NetworkManager.obtainConsumer("", "");
		Request request;
		try
		{
			// Sign the ad request
			request = (Request) consumer.sign(new Request.Builder()
					.addHeader("Accept", acceptHeader)
					.addHeader("Authorization", "OAuth realm=" + CalsatoApplication.getContext().getString(R.string.services_realm))
					.url(url)
					.build())
					.unwrap();

			OkHttpClient okHttpClient;

			if (NetworkManager.defaultSSLSocketFactory != null && NetworkManager.defaultTrustManager != null)
			{
				okHttpClient = new OkHttpClient.Builder()
						.addInterceptor(new SigningInterceptor(consumer))
						.readTimeout(NetworkManager.DEFAULT_REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
						.sslSocketFactory(NetworkManager.defaultSSLSocketFactory, NetworkManager.defaultTrustManager)
						.build();
			} else
			{
				okHttpClient = new OkHttpClient.Builder()
						.addInterceptor(new SigningInterceptor(consumer))
						.readTimeout(NetworkManager.DEFAULT_REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
						.build();
			}

			okHttpClient.newCall(request)
					.enqueue(new Callback()
					{
						@Override
						public void onFailure(Call call, final IOException e)
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// callback must be non-null here. The IOException detail is
									// replaced by a fixed message.
									callback.onFailure("Failed to fetch ad path data");
								}
							});
						}

						@Override
						public void onResponse(Call call, final Response response) throws IOException
						{
							// The body is read on OkHttp's callback thread, and any HTTP status is
							// delivered as a response.
							final String adPathData = response.body().string();
							// header returns null when X-Ad-Settings is absent, so adSettingsJSON
							// may be null.
							final String adSettingsJSON = response.header("X-Ad-Settings");

							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									callback.onResponse(adPathData, adSettingsJSON);
								}
							});
						}
					});
		} catch (Exception exc)
		{
			// Errors while building or signing the request are only logged, and the callback is
			// not called.
			Log.e(TAG, "There was a problem making the ad endpoint call");
		}
	}

	/**
	 * This method allows the caller to make a search request to the search feed.
	 * @param searchQuery The search query
	 * @param page The current pager page number
	 * @param numOfItems The number of items to download
	 * @param callback This callback provides the raw response that is delivered on the main thread.
     */
	public static void fetchSearchData(String searchQuery, String page, String numOfItems, final ResultCallback<String> callback)
	{
		try
		{
			// searchQuery is URL-encoded, so "&", "#" and "%" stay part of the search.
			String urlString = CalsatoApplication.URLManager.SEARCH_URL + "?search="+Uri.encode(searchQuery)+"&page="+page+"&num_per_page="+numOfItems;
			NetworkManager.getInstance().makeSecureGETRequest(urlString, new ResultCallback<String>()
			{
				@Override
				public void onResponse(String result)
				{
					if(callback != null){
						callback.onResponse(result);
					}
				}

				@Override
				public void onFailure(String errorMsg)
				{
					if(callback != null){
						callback.onFailure(errorMsg);
					}
				}
			}, NetworkManager.FULL_DATA_HEADER, NetworkManager.DEFAULT_REQUEST_TIMEOUT, "Posts for search term: "+searchQuery, false);
		} catch (OAuthCommunicationException exc)
		{
			if(callback != null){
				callback.onFailure(exc.getResponseBody());
			}
		}
		catch(OAuthExpectationFailedException | OAuthMessageSignerException exc)
		{
			if(callback != null){
				callback.onFailure(exc.getMessage());
			}
		}
	}
}
