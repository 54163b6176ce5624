/*
 * Stores and reads string settings in a private SharedPreferences file opened through the
 * application context, and converts the stored image cache duration into seconds. All persistence
 * goes through the two static key helpers; an instance carries only a page-open flag.
 */
package com.calsato.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsato.CalsatoApplication;

public class SettingsManager {

    public static final String SETTINGS_PREFERENCES = "SETTINGS_PREFERENCES";
    public static final String SETTINGS_IMAGE_CACHE_DURATION = "SETTINGS_IMAGE_CACHE_DURATION";
    public static final String SETTINGS_ENABLE_PUSH_NOTIFICATIONS = "SETTINGS_ENABLE_PUSH_NOTIFICATIONS";

    /**
     * Package-private and false by default, so only classes in this package can change it;
     * isSettingsPageOpen reports it.
     */
    boolean isSettingsPageOpen = false;

    /**
     * Builds a new object on every call, so each caller gets its own flag.
     */
    public static synchronized SettingsManager newInstance() {
        return new SettingsManager();
    }

    public boolean isSettingsPageOpen() {
        return SettingsManager.this.isSettingsPageOpen;
    }

    public static void changeCachedSettingsKey(String key, String value) {

        SharedPreferences preferences = CalsatoApplication.getContext().getSharedPreferences(SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit blocks the calling thread until the write finishes, so a read that follows sees
        // the new value.
        editor.commit();
    }

    public static String retrieveCachedSettingsKey(String key, String defaultValue) {
        SharedPreferences preferences = CalsatoApplication.getContext().getSharedPreferences(SETTINGS_PREFERENCES, Context.MODE_PRIVATE);

        return (preferences.getString(key, defaultValue));
    }

    /**
     * Retrieves Cache Seconds based on selected settings
     */
    public static int retriveCacheSeconds() {
        // The stored value must be a number and a unit separated by one space. For example, "2
        // days" gives the unit "days" and a multiplier of 24, so the result is 2 * 3600 * 24 =
        // 172800; with nothing stored, "1 hr" gives 3600.
        String unit = retrieveCachedSettingsKey(SETTINGS_IMAGE_CACHE_DURATION, "1 hr").split(" ")[1];

        // The number of hours per unit
        int multiplier = (unit.contains("day")) ? 24 : 1;

        return Integer.valueOf(retrieveCachedSettingsKey(SETTINGS_IMAGE_CACHE_DURATION, "1").split(" ")[0]) * 60 * 60 * multiplier;
    }

}
