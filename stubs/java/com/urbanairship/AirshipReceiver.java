/*
 * Stand-in for the Urban Airship push host (not served): the receiver an app extends to hear of
 * notification opens and channel failures. It reads the broadcasts below; the push payload is the
 * intent's extras.
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AirshipReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_CHANNEL_REGISTRATION_FAILED = "com.urbanairship.push.CHANNEL_FAILED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onNotificationOpened(context, new NotificationInfo(extras == null ? new Bundle() : extras));
        } else if (ACTION_CHANNEL_REGISTRATION_FAILED.equals(intent.getAction())) {
            onChannelRegistrationFailed(context);
        }
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    public static class NotificationInfo {
        private final Message message;

        public NotificationInfo(Bundle payload) {
            message = new Message(payload);
        }

        public Message getMessage() {
            return message;
        }
    }

    public static class Message {
        private final Bundle payload;

        Message(Bundle payload) {
            this.payload = payload;
        }

        public Bundle getPushBundle() {
            return payload;
        }
    }
}
