package com.calsato.notifications.services;

import android.content.Context;
import android.util.Log;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.notifications.NotificationManager;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;

/**
 * Autopilot runs takeOff at app start with these options. The values repeat NotificationManager's
 * options, so keep the two in step.
 */
public class UANotificationsService extends Autopilot {
    public static final String TAG = UANotificationsService.class.getCanonicalName();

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

        // The logs and the call below depend on whether any choice was stored, not on its value.
        if(NotificationManager.INSTANCE.isNotificationsPreferenceChosen()) {
            Log.e(TAG, "UA Service is enabling notifications based on user pref");
        }
        else {
            Log.e(TAG, "UA service is DISABLED based on user pref");
        }

        // A stored false still enables user notifications here. They stay off only until the first
        // choice is saved.
        airship.getPushManager().setUserNotificationsEnabled(NotificationManager.INSTANCE.isNotificationsPreferenceChosen());
    }
}
