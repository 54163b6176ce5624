/*
 * Enum singleton that starts the Airship push SDK and keeps the user's push choice. init() takes
 * off with app-icon notifications and the given sound and push flags. enableNotifications and
 * enableNotificationSounds then change the shared PushManager, so they rely on the SDK having
 * already taken off. The user's choice is stored in two places: a boolean in the default
 * SharedPreferences and a string in SettingsManager's cached settings. areNotificationsEnabled
 * reports on only when both say so.
 */
package com.calsato.notifications;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.settings.SettingsManager;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

public enum NotificationManager
{
    INSTANCE;

    private static String TAG = NotificationManager.class.getCanonicalName();
    /**
     * Key for the user's stored choice in the default SharedPreferences;
     * isNotificationsPreferenceChosen checks only whether the key is present, not its value.
     */
    private final String NOTIFICATIONS_PREFERENCE = "NOTIFICATIONS_PREFERENCE";
    /**
     * Intent extra key under which UAIntentReceiver passes the opened notification's deep-link
     * name.
     */
    public static final String NOTIFICATION_DATA = "notificationData";

    /**
     * Initializes urban airship.
     */
    public void init(boolean enableSound, boolean enableNotifications) {
        AirshipConfigOptions config = getUrbanAirshipOptions();

        // Any exception during setup is logged and swallowed, so init always returns normally;
        // steps after the failing call are skipped.
        try {
            DefaultNotificationFactory notificationFactory = new DefaultNotificationFactory(CalsatoApplication.getContext());
            notificationFactory.setSmallIconId(R.drawable.ic_launcher);
            notificationFactory.setLargeIcon(R.drawable.ic_launcher);
            UAirship.takeOff(CalsatoApplication.getApplication(), config);
            // Both push flags follow enableNotifications here, the same pair that
            // enableNotifications(boolean) later sets together.
            UAirship.shared().getPushManager().setUserNotificationsEnabled(enableNotifications);
            UAirship.shared().getPushManager().setNotificationFactory(notificationFactory);
            PushManager pushManager = UAirship.shared().getPushManager();
            pushManager.setSoundEnabled(enableSound);
            // Vibration follows the sound flag, so one switch turns both on or off.
            pushManager.setVibrateEnabled(enableSound);
            pushManager.setPushEnabled(enableNotifications);
        }
        catch(Exception e) {
            Log.e(TAG, "Problems initializing urban airship. Exception: " + e.getMessage());
        }
    }

    /**
     * Changes only the live PushManager flags and stores nothing, so the choice read by
     * areNotificationsEnabled is unchanged.
     */
    public void enableNotifications(boolean enable) {
        PushManager pushManager = UAirship.shared().getPushManager();
        pushManager.setPushEnabled(enable);
        pushManager.setUserNotificationsEnabled(enable);

    }

    /**
     * Touches sound only; vibration keeps the value init gave it.
     */
    public void enableNotificationSounds(boolean enable) {
        PushManager pushManager = UAirship.shared().getPushManager();
        pushManager.setSoundEnabled(enable);
    }

    /**
     * All five values are read from string resources; with setInProduction(true) the production
     * key and secret are the pair the SDK uses.
     */
    private AirshipConfigOptions getUrbanAirshipOptions() {
        return new AirshipConfigOptions.Builder()
                .setInProduction(true)
                .setDevelopmentAppKey(CalsatoApplication.getContext().getString(R.string.ua_development_key))
                .setDevelopmentAppSecret(CalsatoApplication.getContext().getString(R.string.ua_development_secret))
                .setProductionAppKey(CalsatoApplication.getContext().getString(R.string.ua_production_key))
                .setProductionAppSecret(CalsatoApplication.getContext().getString(R.string.ua_production_secret))
                .setGcmSender(CalsatoApplication.getContext().getString(R.string.gcm_sender))
                .build();
    }

    /**
     * Writes the choice to both stores that areNotificationsEnabled reads: the cached setting as
     * the text "true" or "false", and the boolean preference. commit() saves synchronously, so a
     * read right after sees the new value. Live push flags are not changed here.
     */
    public void setNotificationPreference(boolean preference) {
        SettingsManager.newInstance().changeCachedSettingsKey("SETTINGS_ENABLE_PUSH_NOTIFICATIONS", String.valueOf(preference));
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext()).edit();
        editor.putBoolean(NOTIFICATIONS_PREFERENCE, preference);
        editor.commit();
    }

    /**
     * True once setNotificationPreference has run at least once, whether it stored true or false.
     */
    public boolean isNotificationsPreferenceChosen() {
        return PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext()).contains(NOTIFICATIONS_PREFERENCE);
    }

    /**
     * With forOnboarding true it returns true at once, without reading storage. Otherwise both
     * stored values must be true, and a missing value counts as false. For example, a stored
     * preference of true with a cached "false" gives false, and a fresh install with nothing
     * stored also gives false.
     */
    public boolean areNotificationsEnabled(boolean forOnboarding) {
        if(forOnboarding) {
            return true;
        }
        else {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext());
            final boolean onboardingChoice = preferences.getBoolean(NOTIFICATIONS_PREFERENCE, false);

            // Boolean.valueOf(String) is true only for "true" in any letter case, so any other
            // cached text counts as off.
            return onboardingChoice && Boolean.valueOf(SettingsManager.retrieveCachedSettingsKey("SETTINGS_ENABLE_PUSH_NOTIFICATIONS", String.valueOf(false)));
        }
    }
}
