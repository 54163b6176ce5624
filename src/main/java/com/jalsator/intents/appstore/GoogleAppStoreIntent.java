package com.jalsator.intents.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the Google Play store app, or on the Play web site when no store app
 * is there.
 */
public class GoogleAppStoreIntent extends Intent
{
	// COSNTRUCTOR
	public GoogleAppStoreIntent(String p_URL)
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
			start(p_context, new GoogleAppStoreIntent("market://details?id=" + packageName));
		}
		catch (Throwable e)
		{
			try
			{
				start(p_context, new GoogleAppStoreIntent("https://play.google.com/store/apps/details?id=" + packageName));
			}
			catch (Throwable e1)
			{
			}
		}
	}
	
	protected static void start(Context p_context, Intent p_intent)
	{
		// A context that is not an activity can only start an activity in a new task.
		if (!(p_context instanceof Activity))
		{
			p_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		p_context.startActivity(p_intent);
	}
}
