/*
 * Exercises the two repeating alarms that application start registers: one whose receiver starts
 * NotificationService, the other starting UpdateService. Notification tests either fire the
 * registered alarm through fire, which sends its PendingIntent and runs the service the receiver
 * started, or call notifyAgainst, which serves one fixed body to every request until the service
 * stops itself. Prefetch tests register a listener on the injected Otto bus that records each
 * UpdateStateEvent's updating flag. They expect true then false around every run, whether it
 * fetches, finds no sections, or stops at once for network settings.
 */
package com.ixnovan.app;

import static com.ixnovan.app.Screens.alarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixnovan.app.events.UpdateStateEvent;
import com.ixnovan.app.Screens.Injected;
import com.ixnovan.app.services.notifications.NotificationService;
import com.ixnovan.app.services.notifications.NotificationStartReceiver;
import com.ixnovan.app.services.updates.UpdateService;
import com.ixnovan.app.services.updates.UpdateStartReceiver;
import com.jalsator.net.cache.CacheManager;
import com.jalsator.utils.AppUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;


import testsupport.StubServer;

/** The daily notification and the background prefetch, from the alarms App start sets. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The server must run before the looper idles, because the work that application start
        // queued may already request data.
        StubServer.start();
        // Runs what the application queued on the main thread, so the alarms are in place before
        // any test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ daily notification

    @Test
    public void dailyNotificationShowsTheFirstPostsImagesAndOpensTheApp() throws Exception {
        // The notification alarm's trigger time, which must fall on the configured hour of the
        // next day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(NotificationStartReceiver.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Only the day of the year is compared, so the trigger time must fall on tomorrow's date.
        // At the end of a year both calendars give day 1.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(app.getResources().getInteger(R.integer.notification_run_hour), at.get(Calendar.HOUR_OF_DAY));
        // Repeats once a day after the first trigger.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // a later start of the process (the prefetch's alarm starts it) leaves both alarms as set,
        // so the next notification is not moved a day on
        ShadowAlarmManager.ScheduledAlarm prefetch = alarm(UpdateStartReceiver.class);
        // assertSame demands the very same ScheduledAlarm objects. Re-registering either alarm,
        // even for the same time, would fail here.
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(alarm, alarm(NotificationStartReceiver.class));
        assertSame(prefetch, alarm(UpdateStartReceiver.class));

        // Sends the real alarm, so the receiver's intent reaches the service.
        NotificationService service = fire(alarm, NotificationService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls because images and data load off the main thread; exactly one notification must be
        // posted.
        StubServer.await("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_title), n.extras.getString(Notification.EXTRA_TITLE));
        Bitmap strip = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        // The big picture is a 400 by 200 strip.
        assertEquals(400, strip.getWidth());
        assertEquals(200, strip.getHeight());
        // three 130-pixel tiles 5 pixels apart
        for (int x : new int[] {0, 135, 270, 399}) assertTrue("tile at " + x, pixel(strip, x) != 0);
        // Tiles are 130 wide with a 5-pixel step between them: 0 to 129, 135 to 264 and 270 to
        // 399. x = 132 falls in the 130 to 134 gap and 267 in the 265 to 269 gap, where the pixel
        // must be 0.
        for (int x : new int[] {132, 267}) assertEquals("gap at " + x, 0, pixel(strip, x));
        // The service must stop itself once it has posted.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Tapping the notification must start MainActivity.
        n.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptySectionPostsNoNotificationAndStops() throws Exception {
        // No entries and a total of 0 must post nothing. notifyAgainst returns only after the
        // service stops itself, so the service must also end on its own.
        assertTrue(notifyAgainst("{\"links\":[],\"pagination\":{\"page\":1,\"numPerPage\":25,\"total\":0},\"entries\":[]}".getBytes()).isEmpty());
    }

    @Test
    public void imagesThatAllFailStillGiveTheNotificationAndStop() throws Exception {
        // the posts come, their images from a host that cannot be reached
        StringBuilder entries = new StringBuilder();
        // Builds three comma-separated entries, none with a leading comma, each with an image src
        // on port 1 of the loopback address.
        for (String id : Arrays.asList("a", "b", "c")) {
            entries.append(entries.length() == 0 ? "" : ",")
                    .append("{\"id\":\"").append(id).append("\",\"image\":{\"medium\":{\"src\":\"http://127.0.0.1:1/").append(id).append(".png\"}}}");
        }
        // get(0) fails unless at least one notification was posted despite every image load
        // failing.
        Notification n = notifyAgainst(("{\"links\":[],\"entries\":[" + entries + "]}").getBytes()).get(0);
        assertEquals(app.getString(R.string.notification_title), n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aSectionOfTwoPostsGivesTheNotificationWithTheirTwoTiles() throws Exception {
        // One image comes from the app's assets and one from a file path resolved against the
        // working directory, so both loaders are covered.
        String entries = "{\"id\":\"a\",\"image\":{\"medium\":{\"src\":\"assets://image_placeholder.png\"}}},"
                + "{\"id\":\"b\",\"image\":{\"medium\":{\"src\":\"file://" + new File("stubs/server/placeholder.png").getAbsolutePath() + "\"}}}";
        Notification n = notifyAgainst(("{\"links\":[],\"entries\":[" + entries + "]}").getBytes()).get(0);
        Bitmap strip = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        for (int x : new int[] {0, 135}) assertTrue("tile at " + x, pixel(strip, x) != 0);
        // With two posts the third tile, starting at 270, stays empty.
        assertEquals(0, pixel(strip, 270));
    }

    @Test
    public void postsWithoutAnImageOrSharingOneStillGiveTheNotificationAndStop() throws Exception {
        // Template for a post with an image. Post a has no image, and b and c share the same src.
        String entry = "{\"id\":\"%s\",\"image\":{\"medium\":{\"src\":\"assets://image_placeholder.png\"}}}";
        Notification n = notifyAgainst(("{\"links\":[],\"entries\":[{\"id\":\"a\"}," + String.format(entry, "b") + ","
                + String.format(entry, "c") + "]}").getBytes()).get(0);
        // The first tile is still drawn even though the first post has no image.
        assertTrue(pixel((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE), 0) != 0);
    }

    // ------------------------------------------------------------------ background prefetch

    @Test
    public void prefetchWarmsTheCacheOfEverySectionBetweenTwoUpdateEvents() throws Exception {
        Injected injected = new Injected();
        // With wifi-only downloads on and wifi connected, the prefetch must actually fetch; the
        // two tests at the end show it ends at once otherwise.
        injected.prefs.get().wifiOnlyDownloadsAllowed = true;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registered before the alarm fires so both state events are caught.
        List<Boolean> events = listen(injected.bus);

        ShadowAlarmManager.ScheduledAlarm alarm = alarm(UpdateStartReceiver.class);
        // The first prefetch is due immediately, then every half hour.
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());

        UpdateService service = fire(alarm, UpdateService.class);
        // Two events mark the start and end of the update.
        StubServer.await("the end of the update", () -> events.size() == 2);
        assertEquals(Arrays.asList(true, false), events);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Opens the HttpCache directory under the app's cache dir with the app's version code and
        // 5L << 20 = 5,242,880 bytes, to read what the prefetch stored.
        CacheManager cache = CacheManager.open(new File(app.getCacheDir(), "HttpCache"), AppUtil.getPackageInfo(app).versionCode, 5L << 20);
        // The ten sections the navigation lists.
        for (String id : Arrays.asList("home", "latest", "sai", "clusterstock", "moneygame", "yourmoney",
                "science", "politics", "sportspage", "thelife")) {
            // Each section's first-page posts request, using the configured number of articles per
            // section and asking for images, must be cached.
            assertTrue(id, cache.contains("http://127.0.0.1:18080/api/posts?vertical=" + id + "&page=1&num_per_page="
                    + injected.prefs.get().articlesPerSectionToDownload + "&with_images=1"));
        }
    }

    @Test
    public void aPrefetchOfANavigationWithNoSectionsEnds() throws Exception {
        Injected injected = new Injected();
        injected.prefs.get().wifiOnlyDownloadsAllowed = true;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        List<Boolean> events = listen(injected.bus);
        // Every request answers [] with a length of 2, matching the two bytes written, so the
        // navigation yields no sections.
        try (AutoCloseable empty = StubServer.replaceWith(ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes());
            ex.close();
        })) {
            // Started directly, without the alarm, because only the run's end matters.
            UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
            StubServer.await("the end of the update", () -> events.size() == 2);
            assertEquals(Arrays.asList(true, false), events);
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
    }

    @Test
    public void withoutTheWifiOnlySettingAPrefetchEndsAtOnce() {
        // Default preferences leave wifi-only off. The events are already in place when
        // startCommand returns, so no wait is needed.
        List<Boolean> events = listen(new Injected().bus);
        UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        assertEquals(Arrays.asList(true, false), events);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withTheWifiOnlySettingOnADeviceWithoutWifiAPrefetchEndsAtOnce() {
        Injected injected = new Injected();
        injected.prefs.get().wifiOnlyDownloadsAllowed = true;
        // A null wifi NetworkInfo models a device with no wifi at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        List<Boolean> events = listen(injected.bus);
        UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        assertEquals(Arrays.asList(true, false), events);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // ------------------------------------------------------------------ helpers

    /** Runs the daily notification against a server giving this body to every request, until it stops; what it posted. */
    private List<Notification> notifyAgainst(byte[] body) throws Exception {
        try (AutoCloseable server = StubServer.replaceWith(ex -> {
            // The declared length is the body's byte count, so the client reads the whole body and
            // no more.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        })) {
            NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
            StubServer.await("the service to stop", () -> shadowOf(service).isStoppedBySelf());
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Read while the replaced server is still in place, before the try block closes it.
            return shadowOf(manager).getAllNotifications();
        }
    }

    private static List<Boolean> listen(Bus bus) {
        // Filled from Otto's dispatch in posting order, so tests can compare the whole sequence.
        List<Boolean> events = new ArrayList<>();
        bus.register(new Object() {
            @Subscribe
            public void onUpdateState(UpdateStateEvent e) {
                events.add(e.updating);
            }
        });
        return events;
    }

    /** Goes off: the alarm's receiver starts the service, which is then run. */
    private <T extends android.app.Service> T fire(ShadowAlarmManager.ScheduledAlarm alarm, Class<T> service) throws Exception {
        // operation is the alarm's PendingIntent. Sending it and idling the looper delivers the
        // broadcast to its receiver, which starts the service.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver must have started exactly the expected service class.
        assertEquals(service.getName(), started.getComponent().getClassName());
        // Built with the started intent so whatever the receiver put in it reaches the service.
        return Robolectric.buildService(service, started).create().startCommand(0, 1).get();
    }

    private static int pixel(Bitmap bitmap, int x) {
        // Row 100 is the vertical middle of the 200-pixel strip.
        return bitmap.getPixel(x, 100);
    }
}
