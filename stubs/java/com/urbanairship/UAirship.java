/*
 * Stand-in for the Urban Airship push host (not served): take-off keeps the options and one
 * PushManager that holds the user's push settings. No push server is contacted. If the manifest
 * names an Autopilot under the meta-data "com.urbanairship.autopilot", take-off hands it the ready
 * instance, as the host does.
 */
package com.urbanairship;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship shared;
    private final AirshipConfigOptions options;
    private final PushManager pushManager = new PushManager();

    private UAirship(AirshipConfigOptions options) {
        this.options = options;
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        shared = new UAirship(options);
        Autopilot autopilot = manifestAutopilot(application);
        if (autopilot != null) {
            autopilot.onAirshipReady(shared);
        }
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

    public AirshipConfigOptions getAirshipConfigOptions() {
        return options;
    }

    private static Autopilot manifestAutopilot(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String name = meta == null ? null : meta.getString("com.urbanairship.autopilot");
            return name == null ? null : (Autopilot) Class.forName(name).newInstance();
        } catch (Exception e) {
            Log.w("UAirship", "No autopilot: " + e);
            return null;
        }
    }
}
