/*
 * Stand-in for the Urban Airship push host (not served): the icons a push notification would use.
 * The stand-in shows no push notification, so it keeps none of them.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {
    public DefaultNotificationFactory(Context context) {
    }

    public void setSmallIconId(int id) { }
    public void setLargeIcon(int id) { }
}
