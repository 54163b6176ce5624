package com.jalsator.intents.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalsator.intents.URLIntent;

/**
 * Opens this app's page in the Google Play store app, or on the Play web site when no store app
 * is there.
 */
public class GoogleAppStoreIntent
{
	// PUBLIC STATIC METHODS
	public static void createAndStart(Context p_context)
	{
		String packageName = p_context.getPackageName();
		start(p_context, "market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
	}
	
	/**
	 * Opens the store app's URL, or the web URL when that fails. Launch failures are ignored.
	 */
	protected static void start(Context p_context, String p_appURL, String p_webURL)
	{
		try
		{
			start(p_context, new URLIntent(p_appURL));
		}
		catch (Throwable e)
		{
			try
			{
				start(p_context, new URLIntent(p_webURL));
			}
			catch (Throwable e1)
			{
			}
		}
	}
	
	private static void start(Context p_context, Intent p_intent)
	{
		// A context that is not an activity can only start an activity in a new task.
		if (!(p_context instanceof Activity))
		{
			p_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		p_context.startActivity(p_intent);
	}
}
