package com.ixnovan.app;

import android.content.Intent;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.ixnovan.app.preferences.PreferencesManager;
import com.ixnovan.app.services.notifications.NotificationUtil;
import com.ixnovan.app.services.updates.UpdateScheduleReceiver;
import com.jalsator.app.BaseApplication;
import com.urbanairship.UAirship;

/**
 * The ixnovan application. The services read the base API URL through it
 * (getGlobalProperties); every injected field comes from the Guice injector of DependencyModule.
 */
public class App extends BaseApplication {

    @Override
    protected Injector getInjector() {
        return Guice.createInjector(new DependencyModule(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Push needs the Global that super.onCreate makes.
        UAirship.takeOff(this, getGlobalProperties().getUrbanAirshipOptions());

        // Nothing else starts the background prefetch's alarm, and the settings screen sets the
        // daily notification's alarm only when its (default on) setting is flipped: both are set here.
        sendBroadcast(new Intent(this, UpdateScheduleReceiver.class));
        NotificationUtil.enableNotifications(this, new PreferencesManager(this).get().notificationsEnabled);
    }
}
