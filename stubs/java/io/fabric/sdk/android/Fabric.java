/*
 * Stand-in for the Fabric crash-reporting host (not served by any registry): it accepts the kits an
 * app starts, so the apps' start-up runs. Nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
