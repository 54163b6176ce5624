package com.ixnovan.app;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.ixnovan.app.preferences.PreferencesManager;
import com.ixnovan.app.services.notifications.NotificationStartReceiver;
import com.ixnovan.app.services.notifications.NotificationUtil;
import com.ixnovan.app.services.updates.UpdateScheduleReceiver;
import com.ixnovan.app.services.updates.UpdateStartReceiver;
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
        // daily notification's alarm only when its (default on) setting is flipped: both are set
        // here, when not set yet (setting them again would move the next notification a day on).
        if (!scheduled(UpdateStartReceiver.class)) {
            sendBroadcast(new Intent(this, UpdateScheduleReceiver.class));
        }
        boolean notifications = new PreferencesManager(this).get().notificationsEnabled;
        if (!notifications || !scheduled(NotificationStartReceiver.class)) {
            NotificationUtil.enableNotifications(this, notifications);
        }
    }

    /** Whether an alarm's broadcast to the receiver is pending (the schedulers use request code 0). */
    private boolean scheduled(Class<?> receiver) {
        return PendingIntent.getBroadcast(this, 0, new Intent(this, receiver), PendingIntent.FLAG_NO_CREATE) != null;
    }
}
