/*
 * Drives MainActivity under Robolectric against StubServer, from its first load through the
 * drawer, the section pager, the post lists, the rating prompt, the remote flag and the ad routes.
 * Failures are produced by stopping StubServer or replacing its handler, and tests that stop it
 * start it again in a finally block. The helpers pager, selected, list and rows reach the shown
 * post list through the first m_navigator entry, whose view is the ViewPager, and its
 * PostListPagerAdapter's selected fragment. rows returns 0 until that fragment, its view and its
 * adapter all exist, so await conditions can poll it while loading.
 */
package com.ixnovan.app;

import static com.ixnovan.app.Screens.await;
import static com.ixnovan.app.Screens.screenName;
import static com.ixnovan.app.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixnovan.app.ads.utils.AdUtil;
import com.ixnovan.app.analytics.session.Session;
import com.ixnovan.app.ui.nav.menu.UIFavoritesItem;
import com.ixnovan.app.ui.common.UIPagedVList;
import com.ixnovan.app.ui.post.list.AbstractPostListFragment;
import com.ixnovan.app.ui.post.list.PostListAdapter;
import com.ixnovan.app.ui.post.list.PostListPagerAdapter;
import com.ixnovan.app.ui.post.list.UIPostListFeaturedItem;
import com.ixnovan.app.ui.post.list.UIPostListItem;
import com.ixnovan.app.ui.post.list.tablet.PostListFragment;
import com.ixnovan.data.Section;
import com.jalsator.utils.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.NewsApiStub;
import testsupport.StubServer;

/** The ixnovan app as it starts: splash, configuration, drawer, section pager and lists, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Each test starts with the server running; failure tests stop or replace it themselves.
        StubServer.start();
    }

    // ------------------------------------------------------------------ start

    @Test
    public void splashThenTheSectionsOfTheNavigation() {
        MainActivity a = start();
        ArrayList<String> ids = new ArrayList<>();
        // Collects the section ids in model order, which is the navigation's order.
        for (Section s : a.m_model.sections) ids.add(s.id);
        assertEquals(Arrays.asList("home", "latest", "sai", "clusterstock", "moneygame", "yourmoney",
                "science", "politics", "sportspage", "thelife"), ids);
        // The preloader leaves the view tree once data is shown.
        assertNull(a.m_uiPreloader.getParent());
        assertEquals("Home", a.getSupportActionBar().getTitle());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // One navigator entry, the section pager, is the root.
        assertEquals(1, a.m_navigator.length());
        assertEquals("River:home", screenName(a));
    }

    @Test
    public void failedLoadShowsTheRetryWhichLoadsAgain() {
        // Stopped before the activity is built so its first load fails.
        StubServer.stop();
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            await("the failure view", () -> a.m_uiStatus.getParent() != null);
            assertEquals(a.getString(R.string.service_fail_data), text(a.m_uiStatus, R.id.labelTxt));
            assertEquals("Data Load Failure", screenName(a));

            // Started again before the retry so the second load can succeed.
            StubServer.start();
            a.m_uiStatus.findViewById(R.id.refreshBtn).performClick();
            // Checked right after the click: the retry puts the preloader back into the container
            // before any data arrives.
            assertSame(a.m_uiContainer, a.m_uiPreloader.getParent());
            await("the sections", () -> a.m_navigator.length() == 1);
            assertNull(a.m_uiStatus.getParent());
        } finally {
            // Runs even when an assertion fails earlier, so later tests get a running server.
            StubServer.start();
        }
    }

    @Test
    public void emptyNavigationShowsTheFailureView() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // The handler runs on the server's thread while the test reads asked, hence the
        // CopyOnWriteArrayList. Every request gets [].
        try (AutoCloseable empty = StubServer.replaceWith(ex -> {
            asked.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes());
            ex.close();
        })) {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            await("the failure view", () -> a.m_uiStatus.getParent() != null);
            // The navigation was requested and its empty answer leaves no sections and no pager.
            assertTrue(asked.contains("/api/navigation/"));
            assertTrue(a.m_model.sections.isEmpty());
            assertEquals(0, a.m_navigator.length());
        }
    }

    @Test
    public void pauseAndResumeKeepOneRootSoHomeStillOpensTheDrawer() {
        // The controller is kept so the lifecycle can be driven after setup.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        await("the sections", () -> a.m_navigator.length() == 1);
        // A full pause, stop, restart, start, resume cycle must not push a second root onto the
        // navigator.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, a.m_navigator.length());
        // The home item opens the drawer only when a single root is shown, which the length check
        // above has just confirmed.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // frame draws the window on each poll, and && makes it run before the drawer state is
        // read.
        await("the drawer", () -> frame(a) && a.m_uiDrawer.isDrawerOpen(a.m_uiMenu));
    }

    @Test
    public void aFontSizeChangeBuildsTheScreenAgainWhoseSectionsPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // controller.get() is read on each poll because the configuration change below replaces
        // the activity instance.
        await("the Home list", () -> controller.get().m_navigator.length() == 1 && rows(controller.get()) > 0);
        Configuration larger = new Configuration(controller.get().getResources().getConfiguration());
        // A new font scale is a configuration change, so the activity is built again; a is taken
        // from the controller only after that.
        larger.fontScale = 1.3f;
        controller.configurationChange(larger).visible();
        MainActivity a = controller.get();
        await("the Home list", () -> a.m_navigator.length() == 1 && rows(a) > 0);
        // Page 1 is Latest. The rebuilt screen must still load and title a page it did not start
        // on.
        pager(a).setCurrentItem(1);
        await("the Latest list", () -> rows(a) > 0);
        assertEquals("Latest", a.getSupportActionBar().getTitle());
    }

    // ------------------------------------------------------------------ drawer and pager

    @Test
    public void drawerListsFavoritesAndTheSectionsAndOpensOne() {
        MainActivity a = start();
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        await("the drawer", () -> frame(a) && a.m_uiDrawer.isDrawerOpen(a.m_uiMenu));
        ListView menu = a.m_uiMenu.findViewById(R.id.verticals);
        // Eleven rows: the favorites row plus ten sections.
        assertEquals(11, menu.getCount());
        assertTrue(menu.getChildAt(0) instanceof UIFavoritesItem);
        assertEquals("Tech", text(menu.getChildAt(3), R.id.labelTxt));
        assertEquals("FINANCE", text(menu.getChildAt(4), R.id.labelTxt));

        // The drawer's row 3 opens pager item 2, since the favorites row shifts every section down
        // by one.
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        await("the drawer to close", () -> frame(a) && !a.m_uiDrawer.isDrawerVisible(a.m_uiMenu));
        assertEquals(2, pager(a).getCurrentItem());
        assertEquals("Tech", a.getSupportActionBar().getTitle());
        assertEquals("Tech", a.m_uiMenu.getLastSelectedVertical());

        menu.getChildAt(0).performClick();
        // Favorites is pushed as a second navigator entry, at index 1.
        await("favorites", () -> a.m_navigator.length() == 2);
        assertEquals(1, a.m_navigator.firstIndexOf("favorites"));
    }

    @Test
    public void aSectionWithoutItsOwnListIsLeftOutOfTheDrawerAsOfThePager() throws Exception {
        // the stand-in behind a server on its port that gives Science no posts link
        int port;
        // Port 0 asks the system for a free port, closed at once so NewsApiStub can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        NewsApiStub stub = NewsApiStub.start(port);
        String behind = "http://127.0.0.1:" + port;
        try (AutoCloseable front = StubServer.replaceWith(ex -> {
            // Forwards each request's path and query to NewsApiStub and reads the whole answer.
            String body = new String(new URL(behind + ex.getRequestURI()).openStream().readAllBytes(), StandardCharsets.UTF_8);
            if (ex.getRequestURI().getPath().startsWith("/api/navigation")) {
                // Removes a "posts" object that contains no braces and whose last value ends with
                // vertical=science", together with a following comma. Limiting the match to
                // brace-free text keeps it inside that one object.
                body = body.replaceAll("\"posts\"\\s*:\\s*\\{[^{}]*vertical=science\"[^{}]*\\}\\s*,?", "");
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        })) {
            MainActivity a = start();
            // Nine pages, not ten, once Science loses its posts link.
            assertEquals(9, pager(a).getAdapter().getCount());
            a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            await("the drawer", () -> frame(a) && a.m_uiDrawer.isDrawerOpen(a.m_uiMenu));
            ListView menu = a.m_uiMenu.findViewById(R.id.verticals);
            assertEquals(10, menu.getCount());
            // Without Science, Politics moves up: favorites 0, then home 1 through yourmoney 6,
            // and Politics at 7.
            assertEquals("Politics", ((Section) menu.getItemAtPosition(7)).label);
        } finally {
            // NewsApiStub is stopped even when an assertion fails.
            stub.stop();
        }
    }

    @Test
    public void swipingMovesToTheNextSectionItsTitleAndPageView() {
        MainActivity a = start();
        pager(a).setCurrentItem(1);
        await("the Latest list", () -> rows(a) > 0);
        assertEquals("Latest", a.getSupportActionBar().getTitle());
        // Each page change also reports its own screen name.
        assertEquals("River:latest", screenName(a));
    }

    // ------------------------------------------------------------------ post lists

    @Test
    public void sectionListFeaturedRowInfoAdsPullToRefreshAndNextPage() throws Exception {
        MainActivity a = start();
        await("the Home list", () -> rows(a) > 0);
        UIPagedVList list = list(a);
        PostListAdapter posts = (PostListAdapter) list.getWrappedAdapter();
        // The first page holds 25 posts.
        assertEquals(25, posts.getCount());
        assertTrue(posts.getView(0, null, list) instanceof UIPostListFeaturedItem);
        View row = posts.getView(1, null, list);
        assertTrue(row instanceof UIPostListItem);
        // View counts are shown with a thousands separator.
        assertEquals("27,400", text(row, R.id.viewsTxt));
        // Position 3 of the adapter is an ad row.
        FrameLayout adRow = (FrameLayout) posts.getView(3, null, list);
        PublisherAdView ad = adRow.findViewById(R.id.ad_data);
        // The ad unit may carry an optional /home segment.
        assertTrue(ad.getAdUnitId(), ad.getAdUnitId().matches("/0000000/ixnovan\\.example(/home)?/Homepage"));
        assertEquals(UIPagedVList.MoreState.NEEDED, list.getLoadMoreState());

        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called, as a user's pull would.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) selected(a).getView().findViewById(R.id.postsRefreshContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The spinner is on synchronously, before the reload ends.
        assertTrue(pull.isRefreshing());
        // A reload installs a new adapter instance, so reference inequality shows it happened.
        await("the reloaded list", () -> !pull.isRefreshing() && list.getWrappedAdapter() != posts);

        // Selecting the 25th row, index 24, makes the list load the next page.
        list.setSelection(24);
        await("the next page", () -> list.getWrappedAdapter().getCount() > 25);
        assertEquals(UIPagedVList.MoreState.NOT_NEEDED, list.getLoadMoreState());
    }

    @Test
    public void aSectionOfOnePageAsksForNoMore() {
        MainActivity a = start();
        // Page 2 is Tech, whose 12 posts are fewer than the 25 of a full page, so no more are
        // asked for.
        pager(a).setCurrentItem(2);
        await("the Tech list", () -> rows(a) > 0);
        assertEquals(12, rows(a));
        assertEquals(UIPagedVList.MoreState.NOT_NEEDED, list(a).getLoadMoreState());
    }

    @Test
    public void failedPageLoadThenRetry() {
        MainActivity a = start();
        // Stopped after start, so Home is loaded but Tech's first load fails.
        StubServer.stop();
        try {
            pager(a).setCurrentItem(2);
            View status = selected(a).getView().findViewById(R.id.postsContainer);
            // The failure view with its retry button appears inside the posts container.
            await("the failure view", () -> status.findViewById(R.id.refreshBtn) != null);
            assertEquals(a.getString(R.string.service_fail_data), text(status, R.id.labelTxt));

            StubServer.start();
            status.findViewById(R.id.refreshBtn).performClick();
            await("the Tech list", () -> rows(a) == 12);
            // A successful retry removes the retry button.
            assertNull(status.findViewById(R.id.refreshBtn));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void refreshActionReloadsTheShownList() {
        MainActivity a = start();
        await("the Home list", () -> rows(a) > 0);
        // The adapter before refreshing, compared by reference after.
        Object before = list(a).getWrappedAdapter();
        View refresh = MenuItemCompat.getActionView(shadowOf(a).getOptionsMenu().findItem(R.id.refreshBtn));
        refresh.performClick();
        // A reload must give a new adapter holding the full first page of 25.
        await("the reloaded list", () -> list(a).getWrappedAdapter() != before && rows(a) == 25);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletListHasTheTrendingSidebarInLandscape() {
        MainActivity a = start();
        // On this screen the activity is not locked to portrait.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        AbstractPostListFragment shown = selected(a);
        assertTrue(shown instanceof PostListFragment);
        assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.sidebar).getVisibility());
        UIPagedVList trending = shown.getView().findViewById(R.id.trending);
        await("the trending list", () -> trending.getWrappedAdapter() != null && rows(a) > 0);
        assertEquals(25, trending.getWrappedAdapter().getCount());
        assertEquals("A Laptop Battery That Lasts a Week Passes Its First Field Test",
                text(trending.getWrappedAdapter().getView(0, null, trending), R.id.titleTxt));
    }

    // ------------------------------------------------------------------ rating, remote flag, ads

    @Test
    public void ratingPromptComesOnTheFifthLaunchAfterTenDays() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Four earlier launches with the first check 11 days ago (11 × 86,400,000 ms = 950,400,000
        // ms), so this start is the fifth, after ten days.
        app.getSharedPreferences("apprater", 0).edit().putLong("checkCount", 4)
                .putLong("dateFirstChecked", System.currentTimeMillis() - 11L * 24 * 3600 * 1000).commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Ixnovan", shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals("No, thanks", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The neutral button stores ignoreForNow rather than dismissing for good.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("ignoreForNow", false));
    }

    @Test
    public void remoteConfigTurnsSearchRecordingOff() {
        // Set true first so the wait can pass only once the remote config has turned it off.
        AppUtil.RECORD_SEARCH = true;
        start();
        await("the remote config", () -> !AppUtil.RECORD_SEARCH);
    }

    @Test
    public void adRoutesComeFromTheAdPathTable() {
        MainActivity a = start();
        await("the ad paths", () -> !AdUtil.getAdPaths().isEmpty());
        assertEquals("/0000000/ixnovan.example", AdUtil.getAdRoot());
        // sai has its own route, while Search falls back to /default.
        assertEquals("/sai", AdUtil.obtainAdRoute("sai"));
        assertEquals("/default", AdUtil.obtainAdRoute("Search"));
    }

    @Test
    public void sessionsTakeIdsOfTheirOwn() {
        Set<String> ids = new HashSet<>();
        // Nine sessions must give nine distinct ids.
        for (int i = 0; i < 9; i++) ids.add(new Session().getSessionId());
        assertEquals(9, ids.size());
    }

    // ------------------------------------------------------------------ helpers

    /** Draws the window once, which is what moves a sliding drawer on. */
    private static boolean frame(MainActivity a) {
        // The bitmap size does not matter; drawing once advances the drawer's slide. Returning
        // true lets calls chain with && in await conditions.
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static ViewPager pager(MainActivity a) {
        // The first navigator entry is the root, whose view is the section pager.
        return (ViewPager) a.m_navigator.get(0).getView();
    }

    private static AbstractPostListFragment selected(MainActivity a) {
        return ((PostListPagerAdapter) pager(a).getAdapter()).getSelectedItem();
    }

    private static UIPagedVList list(MainActivity a) {
        return selected(a).getView().findViewById(R.id.posts);
    }

    private static int rows(MainActivity a) {
        AbstractPostListFragment shown = selected(a);
        // Zero while the fragment or its view is missing, so polling does not throw during
        // loading.
        if (shown == null || shown.getView() == null) return 0;
        UIPagedVList list = shown.getView().findViewById(R.id.posts);
        // Counts rows of the wrapped adapter, which excludes the paging wrapper.
        return list.getWrappedAdapter() == null ? 0 : list.getWrappedAdapter().getCount();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
