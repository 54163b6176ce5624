package com.ixnovan.app.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixnovan.app.MainActivity;

/**
 * Opens a post by its name through the app's deep link, ixnovan://<post name>, which MainActivity
 * hands to DeeplinkUtil (at start, or through onNewIntent when it is already running).
 */
public class DeeplinkIntentFactory
{
	public static void createAndStart(Context p_context, String p_postName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ixnovan://" + p_postName), p_context, MainActivity.class);
		
		// The caller may be a broadcast receiver (the widget), which has no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		p_context.startActivity(intent);
	}
}
