/*
 * Starts an email composer through a chooser with a mailto: URI holding address, subject and body.
 * Only the body passes through URIEncodingUtil.encodeURIComponent, and any failure to start is
 * ignored.
 */
package com.jalsator.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalsator.utils.URIEncodingUtil;

public class EmailIntent
{
	public static void createAndStart(Context p_context, String p_email, String p_subject, String p_txt)
	{
		// SETUP INTENT EXTRAS
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + p_email + "?subject=" + p_subject + "&body=" + URIEncodingUtil.encodeURIComponent(p_txt)));
	
		try
		{
			// START ACTIVITY
		    p_context.startActivity(Intent.createChooser(intent, "Send Email"));	
		}
		catch (Throwable e)
		{
		}
	}
}
