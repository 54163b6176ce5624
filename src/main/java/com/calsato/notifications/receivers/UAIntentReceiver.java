package com.calsato.notifications.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.calsato.R;
import com.calsato.notifications.NotificationManager;
import com.urbanairship.AirshipReceiver;

public class UAIntentReceiver extends AirshipReceiver
{
    private static final String TAG = UAIntentReceiver.class.getCanonicalName();

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Log.i(TAG, "Channel registration failed.");
    }


    /**
     * Returning true tells Airship the open was handled here, so it does not launch the app's
     * default activity itself.
     */
    @Override
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        //check for push opens from Urban Airship. This will indicate
        //if the application was launched from a push or not.
        super.onNotificationOpened(context, notificationInfo);

        //TODO: set default value for name
        String deepLinkName = notificationInfo.getMessage().getPushBundle().getString("name");
        String scheme = context.getResources().getString(R.string.notification_scheme);

        Intent launchPostIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://" + deepLinkName));
        launchPostIntent.putExtra(NotificationManager.NOTIFICATION_DATA, deepLinkName);
        // NEW_TASK is required to start an activity from a receiver context.
        launchPostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchPostIntent); // Start the activity

        return true;
    }
}
