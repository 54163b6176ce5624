package com.ixnovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;
import com.ixnovan.app.analytics.google.PageViewHandler;
import com.ixnovan.app.preferences.PreferencesManager;
import com.jalsator.analytics.google.GAEasyTracker;
import com.jalsator.app.BaseApplication;
import com.squareup.otto.Bus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.inject.Inject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import testsupport.StubServer;

/** What the ixnovan app tests share: the app started, waits, views, alarms and the injector's objects. */
final class Screens {

    /** What the app's injector hands out. */
    static class Injected {
        @Inject Bus bus;
        @Inject PreferencesManager prefs;

        Injected() {
            ((BaseApplication) RuntimeEnvironment.getApplication()).setupDependencies(this);
        }
    }

    private Screens() {
    }

    /** The app started against the stand-in, its section pager placed. */
    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("the sections", () -> a.m_navigator.length() == 1 && a.m_navigator.get(0).getView() != null);
        return a;
    }

    /** StubServer.await with the main clock moving on, so delays and animations run. */
    static void await(String what, BooleanSupplier condition) {
        StubServer.await(what, Duration.ofMillis(20), condition);
    }

    static <T extends View> T first(View v, Class<T> type) {
        List<T> found = all(v, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    /** The screen name the app's analytics tracker last sent. */
    static String screenName(MainActivity a) {
        PageViewHandler handler = (PageViewHandler) ((GAEasyTracker) a.m_trackingMgr.getTracker("GAEasyTracker")).getHandler("pageViewed");
        return ((Tracker) ReflectionHelpers.getField(handler, "m_tracker")).get("&cd");
    }

    /** The app's alarm whose intent starts the given receiver or service, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarmOrNull(Class<?> target) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (target.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
        }
        return null;
    }

    /** As alarmOrNull, failing when there is none; the app's alarms are all of wall-clock time. */
    static ShadowAlarmManager.ScheduledAlarm alarm(Class<?> target) {
        ShadowAlarmManager.ScheduledAlarm a = alarmOrNull(target);
        assertTrue("an alarm for " + target.getSimpleName(), a != null);
        assertEquals(AlarmManager.RTC, a.getType());
        return a;
    }
}
