/*
 * Stand-in for the Urban Airship push host (not served): take-off makes the one instance, which
 * holds one PushManager that holds the user's push settings. No push server is contacted.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship shared;
    private final PushManager pushManager = new PushManager();

    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        shared = new UAirship();
    }

    /** The instance of the last take-off. */
    public static synchronized UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("UAirship.takeOff must be called first");
        }
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
