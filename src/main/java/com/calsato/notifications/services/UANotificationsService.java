/*
 * Airship Autopilot hook that supplies the SDK configuration from string resources. Once the SDK
 * is ready, it sets whether user notifications are shown from the choice stored through
 * NotificationManager.
 */
package com.calsato.notifications.services;

import android.content.Context;
import android.util.Log;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.notifications.NotificationManager;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;

public class UANotificationsService extends Autopilot {
    public static final String TAG = UANotificationsService.class.getCanonicalName();

    /**
     * Uses the same five resource values and production flag as NotificationManager's private
     * options builder, so an edit to one belongs in the other.
     */
    @Override
    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
            return new AirshipConfigOptions.Builder()
                    .setInProduction(true)
                    .setDevelopmentAppKey(CalsatoApplication.getContext().getString(R.string.ua_development_key))
                    .setDevelopmentAppSecret(CalsatoApplication.getContext().getString(R.string.ua_development_secret))
                    .setProductionAppKey(CalsatoApplication.getContext().getString(R.string.ua_production_key))
                    .setProductionAppSecret(CalsatoApplication.getContext().getString(R.string.ua_production_secret))
                    .setGcmSender(CalsatoApplication.getContext().getString(R.string.gcm_sender))
                    .build();
    }

    @Override
    public void onAirshipReady(UAirship airship) {
        super.onAirshipReady(airship);

        // The logs and the call below follow the stored choice; none stored counts as off.
        if(NotificationManager.INSTANCE.areNotificationsEnabled(false)) {
            Log.e(TAG, "UA Service is enabling notifications based on user pref");
        }
        else {
            Log.e(TAG, "UA service is DISABLED based on user pref");
        }

        // Passing false skips the onboarding shortcut, so notifications are shown only when both
        // stored values are true; the push-enabled flag is left alone.
        airship.getPushManager().setUserNotificationsEnabled(NotificationManager.INSTANCE.areNotificationsEnabled(false));
    }
}
