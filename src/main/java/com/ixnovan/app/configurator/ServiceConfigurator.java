/*
 * Prepares the shared HTTP client: attaches an on-disk response cache and an OAuth consumer that
 * signs requests with HMAC-SHA1, using a key, secret and realm read from string resources.
 */
package com.ixnovan.app.configurator;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.ixnovan.app.R;
import com.jalsator.net.HTTPClient;
import com.jalsator.net.cache.CacheManager;
import com.jalsator.utils.AppUtil;

import java.io.File;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.signature.HmacSha1MessageSigner;

public class ServiceConfigurator
{
	/**
	 * Configures global options for the service's http client.
	 * 
	 * @param context
	 *            The application or activity context.
	 * @param client
	 *            The HTTP client to configure.
	 */
	public void configure(Context context, HTTPClient client)
	{
		Resources res = context.getResources();
		final OAuthConsumer consumer;

		consumer = new CommonsHttpOAuthConsumer(res.getString(R.string.services_key), res.getString(R.string.services_token));

		try
		{

			// The cache lives in HttpCache under the app cache dir, is opened with the package
			// version code and capped at 1024*1024*5 = 5,242,880 bytes.
			client.setCacheManager(CacheManager.open(new File(context.getCacheDir().getAbsolutePath(), "HttpCache"), AppUtil.getPackageInfo(context).versionCode, 1024L * 1024L * 5L));
		}
		catch (Exception e) {

			// A cache failure is only logged; the OAuth setup below still runs, so the client
			// works without this cache.
			Log.i("ServiceConfigurator", "failed to configure cache");

		}

		consumer.setMessageSigner(new HmacSha1MessageSigner());
		consumer.setSendEmptyTokens(true);
		consumer.setTokenWithSecret("", "");

		client.setOAuthConsumer(consumer);
		client.setOAuthRealm(res.getString(R.string.services_realm));
	}
}
