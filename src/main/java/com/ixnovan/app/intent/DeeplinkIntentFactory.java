package com.ixnovan.app.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixnovan.app.MainActivity;

/**
 * Starts MainActivity on an ixnovan deep link (ixnovan://<post name>), which DeeplinkUtil opens.
 */
public class DeeplinkIntentFactory
{
    public static void createAndStart(Context p_context, String p_postName)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ixnovan://" + p_postName), p_context, MainActivity.class);

        // The widget starts it from a receiver's context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        p_context.startActivity(intent);
    }
}
