/*
 * Stand-in for the Urban Airship push host (not served): an app's hook into take-off. UAirship calls
 * onAirshipReady when the manifest names the subclass.
 */
package com.urbanairship;

import android.content.Context;

public class Autopilot {
    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    public void onAirshipReady(UAirship airship) {
    }
}
