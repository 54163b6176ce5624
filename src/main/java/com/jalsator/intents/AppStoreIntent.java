/*
 * Opens an app store by handing the context to one of two store-specific intent helpers, chosen by
 * OSUtil.isAmazon(). The chosen helper does the actual launch.
 */
package com.jalsator.intents;

import android.content.Context;

import com.jalsator.intents.appstore.AmazonAppStoreIntent;
import com.jalsator.intents.appstore.GoogleAppStoreIntent;
import com.jalsator.utils.OSUtil;

public class AppStoreIntent
{
	public static void createAndStart(Context p_context)
	{
		if (OSUtil.isAmazon())
		{	
			// LAUNCH AMAZON STORE
			AmazonAppStoreIntent.createAndStart(p_context);
		}
		else
		{
			// LAUNCH GOOGLE PLAY
			GoogleAppStoreIntent.createAndStart(p_context);
		}
	}
}
