package com.jalsator.intents.appstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the Amazon Appstore app, or on the Amazon web site when no store app
 * is there.
 */
public class AmazonAppStoreIntent extends Intent
{
	// COSNTRUCTOR
	public AmazonAppStoreIntent(String p_URL)
	{
		super(Intent.ACTION_VIEW, Uri.parse(p_URL));
	}
	
	// PUBLIC STATIC METHODS
	public static void createAndStart(Context p_context)
	{
		String packageName = p_context.getPackageName();
		
		// Launch failures are ignored.
		try
		{
			GoogleAppStoreIntent.start(p_context, new AmazonAppStoreIntent("amzn://apps/android?p=" + packageName));
		}
		catch (Throwable e)
		{
			try
			{
				GoogleAppStoreIntent.start(p_context, new AmazonAppStoreIntent("https://www.amazon.com/gp/mas/dl/android?p=" + packageName));
			}
			catch (Throwable e1)
			{
			}
		}
	}
}
