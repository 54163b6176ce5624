/*
 * Builds and sends OkHttp requests, creating a new client for each call. Plain form POSTs and GETs
 * report their results on OkHttp's callback thread, while OAuth-signed GETs post their results to
 * the application's global handler. A lazily created shared instance exists alongside throwaway
 * instances, and all of them read the same static TLS socket factory and trust manager. The
 * setters replace these for every client built afterwards. obtainConsumer supplies the HMAC-SHA1
 * signer that makeSecureGETRequest uses.
 */
package com.calsato.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.components.middlewear.ResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.signature.HmacSha1MessageSigner;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

public class NetworkManager
{
	private final static String TAG = NetworkManager.class.getCanonicalName();
	/**
	 * Created lazily by getInstance; it is public and non-final, so other code can also assign it.
	 */
	public static NetworkManager instance;
	/**
	 * Used only when both this and defaultTrustManager are non-null; otherwise the client keeps
	 * OkHttp's own TLS setup.
	 */
	public static SSLSocketFactory defaultSSLSocketFactory;
	public static X509TrustManager defaultTrustManager;
	public static String FULL_DATA_HEADER = "application/vnd.bi.v1.full+json";
	public static String PARTIAL_DATA_HEADER = "application/vnd.bi.v1+json";
	/**
	 * makeSecureGETRequest reads this as milliseconds, so 6000 gives a six-second read timeout.
	 */
	public static int DEFAULT_REQUEST_TIMEOUT = 6000;

	/**
	 * Returns a fresh instance on each call, unlike getInstance.
	 */
	public static synchronized NetworkManager newInstance()
	{
		return new NetworkManager();
	}

	public static synchronized NetworkManager getInstance()
	{
		// The class lock held by this synchronized method stops two threads from each creating an
		// instance.
		if (instance == null)
		{
			instance = new NetworkManager();
		}
		return instance;
	}

	public static boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) CalsatoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that case reads as
		// unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Both maps are iterated in HashMap order, so the order of parameters and headers is not
	 * fixed, and a null map throws before anything is sent.
	 */
	public void makePostRequest(String url, int timeout, HashMap<String, String> formEncodeParams, HashMap<String, String> headerParams, final ResultCallback<String> callback)
	{
		OkHttpClient client = new OkHttpClient();
		FormBody.Builder formBodyBuilder = new FormBody.Builder();
		for (String key : formEncodeParams.keySet())
		{
			formBodyBuilder.add(key, formEncodeParams.get(key));
		}
		Request.Builder requestBuilder = new Request.Builder()
				.url(url)
				.post(formBodyBuilder.build());
		for(String key : headerParams.keySet()){
			// addHeader keeps earlier values for the same name rather than replacing them.
			requestBuilder.addHeader(key, headerParams.get(key));
		}
		Request request = requestBuilder.build();
		// These callbacks run on an OkHttp worker thread, not the main thread, so callers must
		// switch threads before touching views.
		client.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				// If the first onFailure call throws, the callback is invoked a second time with a
				// generic message.
				try
				{
					callback.onFailure("Network request failed. Message: " + e.getMessage());
				} catch (Exception exc)
				{
					callback.onFailure("Network request failed...");
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				try
				{
					Buffer mostRecentPostRequestBuffer = new Buffer();
					call.request().body().writeTo(mostRecentPostRequestBuffer);
					String body = response.body().string();
					callback.onResponse(body);
				} catch (Exception exc)
				{
					callback.onFailure(exc.getMessage());
				} finally
				{
					// Closing in finally releases the connection even when reading the body or the
					// callback throws.
					response.close();
				}
			}
		});
	}

	public void makeGetRequest(String url, int timeout, final ResultCallback<String> callback, HashMap<String, String> headerParams)
	{
		// Unlike makeSecureGETRequest, this takes timeout in seconds, so passing 6000 allows a
		// read wait of 6000 seconds.
		OkHttpClient client = new OkHttpClient.Builder()
				.readTimeout(timeout, TimeUnit.SECONDS)
				.build();
		Request.Builder requestBuilder = new Request.Builder();
		for(String key : headerParams.keySet()){
			requestBuilder.addHeader(key, headerParams.get(key));
		}
		// noCache makes OkHttp revalidate with the server instead of serving a stored response.
		Request request = requestBuilder
				.cacheControl(new CacheControl.Builder().noCache().build())
				.url(url)
				.build();
		client.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				try
				{
					callback.onFailure("Network request failed. Message: " + e.getMessage());
				} catch (Exception exc)
				{
					callback.onFailure("Network request failed...");
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				try
				{
					String body = response.body().string();
					callback.onResponse(body);
				} catch (Exception exc)
				{
					callback.onFailure(exc.getMessage());
				} finally
				{
					response.close();
				}
			}
		});
	}

	/**
	 * This method provides a reference to the OkHttpOauthConsumer that is used to sign requests.
	 *
	 * @return Reference to the OkHttpOauthConsumer that is used to sign requests.
	 */
	public static OkHttpOAuthConsumer obtainConsumer(String requestToken, String requestTokenSecret)
	{
		// The consumer key and secret come from string resources, and requests are signed with
		// HMAC-SHA1. With empty tokens allowed, an empty token is still sent as a parameter.
		OkHttpOAuthConsumer consumer = new OkHttpOAuthConsumer(CalsatoApplication.getContext().getString(R.string.services_key), CalsatoApplication.getContext().getString(R.string.services_token));
		consumer.setMessageSigner(new HmacSha1MessageSigner());
		consumer.setSendEmptyTokens(true);
		consumer.setTokenWithSecret(requestToken, requestTokenSecret);
		return consumer;
	}

	/**
	 * This method allows the caller to make a secure GET request to the specified URL. It will acquire a
	 * reference to the OkHttpOauthConsumer object, sign the request, obtain a valid SSLSocketFactory and simply send the
	 * GET request down the wire. A ResultCallback interface will be allowed to accept the request response which will
	 * be delivered to the caller on the global (Main) thread.
	 *
	 * @param url          Which URL to make the GET request to
	 * @param timeoutValue How long the request can wait until it times out
	 * @param resultCallback     Allows for callbacks
	 * @param accept		The accept header.
	 */
	public void makeSecureGETRequest(final String url, final ResultCallback<String> resultCallback, final String accept, final int timeoutValue, final String requestTag, final boolean shouldLogRequest) throws OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException
	{
		// An empty token and secret mean the request is signed with the consumer credentials
		// alone.
		OkHttpOAuthConsumer consumer = NetworkManager.obtainConsumer("", "");
		Request request;
		try
		{
			// Sign the search request
			request = (Request) consumer.sign(new Request.Builder()
					.addHeader("Accept", accept)
					.addHeader("Authorization", "OAuth realm=" + CalsatoApplication.getContext().getApplicationContext().getString(R.string.services_realm))
					.url(url)
					.build())
					.unwrap();
		} catch (Exception exc)
		{
			// If signing fails, the method logs and returns, and resultCallback is not invoked on
			// this path.
			Log.e(TAG, "There was a problem with building the search request");
			return;
		}

		OkHttpClient okHttpClient;

		// timeoutValue is the read timeout in milliseconds, with or without the TLS defaults.
		if (defaultSSLSocketFactory != null && defaultTrustManager != null)
		{
			okHttpClient = new OkHttpClient.Builder()
					.addInterceptor(new SigningInterceptor(consumer))
					.readTimeout(timeoutValue, TimeUnit.MILLISECONDS)
					.sslSocketFactory(defaultSSLSocketFactory, defaultTrustManager)
					.build();
		} else
		{
			okHttpClient = new OkHttpClient.Builder()
					.addInterceptor(new SigningInterceptor(consumer))
					.readTimeout(timeoutValue, TimeUnit.MILLISECONDS)
					.build();
		}

		okHttpClient.newCall(request)
				.enqueue(new Callback()
				{
					@Override
					public void onFailure(Call call, final IOException e)
					{
						// Failures are posted to the global handler, so resultCallback runs on
						// that handler's thread rather than OkHttp's.
						CalsatoApplication.getGlobalHandler().post(new Runnable()
						{
							@Override
							public void run()
							{
								resultCallback.onFailure(e.getMessage());
							}
						});
					}

					@Override
					public void onResponse(Call call, final Response response) throws IOException
					{
						// The body is read on a separate thread and buffered into a string once,
						// because a response body can only be consumed once. Only that string is
						// posted back to the global handler.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								final StringBuilder rawDataBuilder = new StringBuilder();
								try
								{
									rawDataBuilder.append(response.body().string());

									CalsatoApplication.getGlobalHandler().post(new Runnable()
									{
										@Override
										public void run()
										{
											if (shouldLogRequest)
											{
												// Logs at error level under the caller's tag, but
												// only when shouldLogRequest is set.
												Log.e(requestTag, rawDataBuilder.toString());
											}
											resultCallback.onResponse(rawDataBuilder.toString());
										}
									});

								} catch (final IOException e)
								{
									CalsatoApplication.getGlobalHandler().post(new Runnable()
									{
										@Override
										public void run()
										{
											resultCallback.onFailure(e.getMessage());
										}
									});
								} finally
								{
									// The response is closed whether reading succeeds or fails,
									// and the posted runnables use only the copied string, which
									// stays valid after close.
									response.close();
								}
							}
						}).start();
					}
				});
	}

	/**
	 * This instance method writes a static field, so the change reaches every NetworkManager and
	 * fetchAdPathData, for clients built after the call.
	 */
	public void setDefaultSSLSocketFactory(SSLSocketFactory defaultSSLSocketFactory)
	{
		NetworkManager.defaultSSLSocketFactory = defaultSSLSocketFactory;
	}

	public void setDefaultTrustManager(X509TrustManager defaultTrustManager)
	{
		NetworkManager.defaultTrustManager = defaultTrustManager;
	}
}
