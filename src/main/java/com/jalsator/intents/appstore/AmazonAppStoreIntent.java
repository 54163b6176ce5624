package com.jalsator.intents.appstore;

import android.content.Context;

/**
 * Opens this app's page in the Amazon Appstore app, or on the Amazon web site when no store app
 * is there.
 */
public class AmazonAppStoreIntent
{
	// PUBLIC STATIC METHODS
	public static void createAndStart(Context p_context)
	{
		String packageName = p_context.getPackageName();
		GoogleAppStoreIntent.start(p_context, "amzn://apps/android?p=" + packageName, "https://www.amazon.com/gp/mas/dl/android?p=" + packageName);
	}
}
