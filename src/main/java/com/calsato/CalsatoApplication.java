/*
 * Acts as the process-wide hub: onCreate stores the application as a static context, starts crash
 * reporting, auth, notifications, a main-looper handler and analytics, then fills the URLManager
 * strings. Static getters expose that context, the handler, the auth manager and the current
 * MainActivity, which is captured through the activity lifecycle callbacks registered here. A
 * keyed listener registry lets other code subscribe under string keys, such as the two listener
 * constants, and be called by triggerListeners. attachBaseContext installs MultiDex before
 * onCreate runs.
 */
package com.calsato;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.calsato.analytics.AnalyticsManager;
import com.calsato.components.middlewear.Listener;
import com.calsato.notifications.NotificationManager;
import com.calsato.paywall.AuthManager;
import com.calsato.settings.SettingsListAdapter;
import com.badoo.mobile.util.WeakHandler;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.piano.android.api.PianoClient;

import java.util.ArrayList;
import java.util.HashMap;

public class CalsatoApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = CalsatoApplication.class.getCanonicalName();

    public static final String CLIENT_ERROR = "<CLIENT_ERROR>";

    public static final String EMPTY = "";

    private static Context context;

    private static WeakHandler globalHandler;

    public static String SAVED_ARTICLES_UPDATE_LISTENER = "SAVED_ARTICLES_UPDATE_LISTENER";

    public static String AUTHENTICATION_LISTENER = "AUTHENTICATION_LISTENER";

    MainActivity activity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because later steps, such as analytics init and initUrls, read it through
        // getContext.
        context = this;
        registerActivityLifecycleCallbacks(this);
        Fabric.with(this, new Crashlytics());

        authManager = new AuthManager();
        authManager.init();
        // Each flag is true when the stored value is "true" or empty and false otherwise, so a
        // stored "false" disables it and an empty value enables it.
        NotificationManager.INSTANCE.init(
                (SettingsListAdapter.getSettingsValue("Notifications Sound").equals("true") ? true : (SettingsListAdapter.getSettingsValue("Notifications Sound").equals("") ? true : false)),
                (SettingsListAdapter.getSettingsValue("Notifications").equals("true") ? true : (SettingsListAdapter.getSettingsValue("Notifications").equals("") ? true : false)));
        globalHandler = new WeakHandler(getMainLooper());
        AnalyticsManager.getInstance().init();
        initUrls();
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        CalsatoApplication.context = context;
    }

    public static CalsatoApplication getApplication() {
        // Casts the static context, so a context passed to setContext that is not a
        // CalsatoApplication makes this throw ClassCastException.
        return (CalsatoApplication) context;
    }

    public static void setGlobalHandler(WeakHandler handler) {
        globalHandler = handler;
    }

    public static WeakHandler getGlobalHandler() {
        // Created on first use if onCreate has not set one yet or it was set to null.
        if (globalHandler == null) {
            globalHandler = new WeakHandler();
        }
        return globalHandler;
    }

    public static String getDebugConfigClass(Context context) {
        return context.getPackageName() + ".BuildConfig";
    }

    public void initUrls() {
        // BASE_URL must be set first because the other four are built by appending to it; for a
        // base "B/" the post URL becomes "B/posts".
        URLManager.BASE_URL = context.getResources().getString(R.string.services_base_url);
        URLManager.SEARCH_URL = URLManager.BASE_URL + "posts/search/query";
        URLManager.ADS_URL = URLManager.BASE_URL + "ads/iphone/";
        URLManager.VERTICAL_URL = URLManager.BASE_URL + "navigation/";
        URLManager.POST_URL = URLManager.BASE_URL + "posts";
    }

    public static class URLManager {
        public static String BASE_URL;
        public static String SEARCH_URL;
        public static String ADS_URL;
        public static String VERTICAL_URL;
        public static String POST_URL;
    }

    HashMap<String, ArrayList<Listener>> listenerMap = new HashMap<String, ArrayList<Listener>>();

    /**
     * Duplicates are kept, so a listener added twice is called twice per trigger, and each
     * unRegisterListener call removes one occurrence.
     */
    public void registerListener(String key, Listener reg) {
        ArrayList<Listener> list = listenerMap.get(key);
        if (list == null) {
            list = new ArrayList<Listener>();
        }
        list.add(reg);
        listenerMap.put(key, list);
    }

    public void unRegisterListener(String key, Listener reg) {
        ArrayList<Listener> list = listenerMap.get(key);
        // A missing key ends up mapped to an empty list.
        if (list == null) {
            list = new ArrayList<Listener>();
        }
        list.remove(reg);
        listenerMap.put(key, list);
    }

    public void triggerListeners(String key, Object data) {
        ArrayList<Listener> list = listenerMap.get(key);
        if (list != null) {
            // The list is iterated directly, so onUpdated must not register or unregister under
            // the same key or the loop throws ConcurrentModificationException.
            for (Listener lis : list) {
                lis.onUpdated(data);
            }
        }
    }

    public MainActivity getActivity() {
        return activity;
    }

    public static MainActivity getGlobalActivity() {
        return ((CalsatoApplication) context).getActivity();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only a MainActivity is kept, replacing any earlier one; getActivity returns null until
        // one is created.
        if (activity instanceof MainActivity) {
            this.activity = (MainActivity) activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // For MultiDex; under Robolectric a failing install is tolerated
        try {
            MultiDex.install(this);
        } catch (RuntimeException multiDexException) {
            boolean robolectric = false;
            try {
                // Class.forName either returns the class or throws, so this is true only when
                // Robolectric is on the classpath.
                robolectric = Class.forName("org.robolectric.Robolectric") != null;
            } catch (ClassNotFoundException ignore) {
            }
            if (!robolectric)
                throw multiDexException;
        }
    }

    AuthManager authManager;

    public static AuthManager getAuthManager() {
        // Reads the field from the static application, so it is null until onCreate has run.
        return getApplication().authManager;
    }

    PianoClient pianoClient;

    public PianoClient getPianoClient() {
        return pianoClient;
    }

    public static String getEnvironment() {
        return "production";
    }

}
