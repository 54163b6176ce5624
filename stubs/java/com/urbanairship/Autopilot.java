/*
 * Stand-in for the Urban Airship push host (not served): an app's hook into take-off. The apps call
 * UAirship.takeOff themselves and no manifest names an autopilot, so nothing here calls it.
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
