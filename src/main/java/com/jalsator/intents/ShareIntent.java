/*
 * Builds and launches a plain-text share intent. create returns the ACTION_SEND intent with text
 * and subject extras, for callers that start it themselves. createAndStart wraps it in a chooser
 * and ignores launch failures.
 */
package com.jalsator.intents;

import android.content.Context;
import android.content.Intent;

public class ShareIntent
{
	// PUBLIC STATIC METHODS
	public static Intent create(String p_title, String p_text)
	{
		// SETUP INTENT EXTRAS
		Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, p_text);
	    intent.putExtra(Intent.EXTRA_SUBJECT, p_title);
		
	    return intent;
	}
	
	public static void createAndStart(Context p_context, String p_title, String p_text)
	{
		try
		{
			// START ACTIVITY
		    p_context.startActivity(Intent.createChooser(create(p_title, p_text), "Share using:"));
		}
		catch (Throwable e)
		{
		}
	}
}
