/*
 * Stand-in for the Urban Airship push host (not served): the icons a push notification would use.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {
    private final Context context;
    private int smallIconId, largeIcon;

    public DefaultNotificationFactory(Context context) {
        this.context = context;
    }

    public void setSmallIconId(int id) { smallIconId = id; }
    public void setLargeIcon(int id) { largeIcon = id; }
}
