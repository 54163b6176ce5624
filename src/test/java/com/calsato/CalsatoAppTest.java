/*
 * Builds MainActivity under Robolectric against the server StubServer starts before each test, and
 * checks what the app shows: landing pages in the pager, post lists with ads and paging, the
 * drawer, post, video and browser dialogs, push settings and billing. Most tests go through start,
 * which waits for the drawer. Tests that need later lifecycle steps or a later intent build their
 * own ActivityController instead. Views are reached through the helpers here and in Screens.
 * Posted work is run by idling the main looper through its shadow, and asynchronous results are
 * awaited with StubServer.await. Several tests set static fields or stored settings before the
 * activity starts, so those values are read during startup.
 */
package com.calsato;

import static com.calsato.Screens.cell;
import static com.calsato.Screens.drawerRow;
import static com.calsato.Screens.list;
import static com.calsato.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsato.ads.AdUtil;
import com.calsato.landingpage.LandingPageItemView;
import com.calsato.landingpage.LandingPagePager;
import com.calsato.main.MainActivityBaseView;
import com.calsato.navigation.MainToolBar;
import com.calsato.network.NetworkManager;
import com.calsato.notifications.NotificationManager;
import com.calsato.notifications.services.UANotificationsService;
import com.calsato.paywall.billing.BillingManager;
import com.calsato.paywall.billing.Inventory;
import com.calsato.persistence.CentralizedDataStore;
import com.calsato.post.PostListAdapter;
import com.calsato.post.model.PostItem;
import com.calsato.settings.SettingsListAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import testsupport.StubServer;

/** The calsato app as it starts, with the news API stand-in: landing pages, post lists, drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalsatoApplication.class)
public class CalsatoAppTest {
    /**
     * The post name the carousel test expects at index 2 of the home page's post list once page 0
     * is shown again.
     */
    private static final String FEATURED = "harvard-scientists-oumuamua-interstellar-object-alien-spacecraft-solar-sail-2018-11";

    /**
     * Set by start or by tests that build their own controller; drawer, pager and toolbarTitle
     * read through it, so they work only after it is set.
     */
    private MainActivity activity;

    /**
     * Runs before every test, so the server is up before any activity is built.
     */
    @Before
    public void server() {
        StubServer.start();
    }

    private MainActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The await then
        // holds each test back until the drawer list has an adapter, which the helpers and
        // assertions below rely on.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StubServer.await("the drawer", () -> drawer().getAdapter() != null);
        return activity;
    }

    private MainActivity start() {
        // The launcher intent. The deep-link test passes a VIEW intent instead.
        return start(new Intent(Intent.ACTION_MAIN));
    }

    private ListView drawer() {
        // Each item of this list prints as "Nav Item: " followed by its name, which is what the
        // drawer assertions compare.
        return (ListView) activity.findViewById(R.id.drawer_vertical_list);
    }

    private LandingPagePager pager() {
        // One page per vertical; ten in the data these tests get.
        return (LandingPagePager) activity.findViewById(R.id.landing_page_pager);
    }

    private String toolbarTitle() {
        // Shows the current vertical's name in upper case, for example TECH for page 2 and SCIENCE
        // for page 6.
        return ((TextView) activity.findViewById(R.id.toolbar_vertical_text)).getText().toString();
    }

    private static String text(View parent, int id) {
        // Fails with a ClassCastException when the id is not a TextView, and with a
        // NullPointerException when the parent has no view with that id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lets the drawer's slide run: it moves only while the window is drawn. */
    private void settle(BooleanSupplier done) {
        // The draw only has to run, not to show anything, so an 8 by 8 bitmap is enough.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // At most 40 rounds, each one draw plus 50 ms of looper time, so about 2 s of looper time
        // in all; the loop stops early once the condition holds.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A drawer that never settles fails here, not at some later and less clear assertion.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startUpShowsTheLandingPagesDrawerAdsAndRemoteConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // One saved article is stored before start, so the drawer's Saved Articles row later shows
        // the count 1.
        app.getSharedPreferences("SAVED_ARTICLES_DB_TABLE", Context.MODE_PRIVATE).edit()
                .putString("SAVED_ARTICLES_DB_KEY", "[{\"name\":\"saved-one\",\"title\":\"Saved one\"}]").commit();
        start();
        RecyclerView home = list(page(activity, "home"));

        // The secondary screen stays hidden until something is opened in it; the recommended-cell
        // tests make it visible themselves.
        assertEquals(View.GONE, activity.findViewById(R.id.secondary_screen_container).getVisibility());
        assertEquals(10, pager().getAdapter().getCount());
        assertEquals("HOME", toolbarTitle());
        // Row 0 is the large tout: its own headline view is filled and the secondary headline is
        // gone. Row 1, checked below, is the other way round.
        View tout = cell(home, 0);
        assertEquals("A Laptop Battery That Lasts a Week Passes Its First Field Test", text(tout, R.id.main_tout_river_cell_headline));
        assertEquals(View.GONE, tout.findViewById(R.id.river_cell_secondary_headline).getVisibility());
        View info = tout.findViewById(R.id.main_tout_post_info_bar);
        assertEquals("Nov 03, 2026", text(info, R.id.text_info_bar_date));
        // The view count is shown with a grouping comma.
        assertEquals("48,210", text(info, R.id.text_info_bar_count));
        assertEquals("Mara Quillfeather", text(info, R.id.text_info_bar_authors));
        // the image reaches the view in Picasso's next batch, 200 ms on (or at once from the memory
        // cache of the process-wide Picasso, had an earlier test loaded it)
        StubServer.await("the tout image", Duration.ofMillis(20), () -> {
            ImageView image = (ImageView) tout.findViewById(R.id.river_cell_main_tout_image);
            return image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        View second = cell(home, 1);
        assertEquals("Space Telescope Spots a Comet Fragment Tumbling Past Jupiter", text(second, R.id.river_cell_secondary_headline));
        assertEquals(View.GONE, second.findViewById(R.id.main_tout_river_cell_headline).getVisibility());

        // ad paths (their own request), remote configuration, its tooltip and the what's-new dialog
        StubServer.await("the ad paths", () -> !AdUtil.obtainAdRoute("sai").isEmpty());
        // The route for the "sai" key stays empty until the ad paths arrive on their own request,
        // which is what the await above waits for.
        assertEquals("/0000000/ixnovan.example/sai", AdUtil.obtainAdRoute("sai"));
        assertTrue(AdUtil.allowFallback);
        assertEquals(Arrays.asList("prime"), MainActivityBaseView.primeTags);
        PopupWindow tooltip = shadowOf(app).getLatestPopupWindow();
        assertEquals("Stories from the night sky, the orbit lab and beyond.", ((TextView) tooltip.getContentView()).getText().toString());
        // The what's-new dialog is identified by its features list rather than by its title.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.new_features_list));

        // drawer: verticals, the special event after "Latest" (then the sign-in and saved rows at 2 and 3)
        assertEquals("Nav Item: Latest", drawer().getAdapter().getItem(1).toString());
        assertEquals("Nav Item: Space Week", drawer().getAdapter().getItem(4).toString());
        // getView with a null convertView builds a fresh row for that position, so its texts can
        // be read without the drawer being laid out or opened.
        View saved = drawer().getAdapter().getView(3, null, drawer());
        assertEquals("Saved Articles", text(saved, R.id.drawer_list_item_function_text));
        // The count of the one article stored before start.
        assertEquals("1", text(saved, R.id.drawer_list_item_function_info_text));
    }

    @Test
    public void aSlowServerStillGivesThePostsAndAdPathsAlsoOverTheTlsClient() throws Exception {
        // A null KeyStore makes the factory use the platform's default trust store. The TLS
        // context built from it goes to NetworkManager as its socket factory and trust manager.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        NetworkManager.getInstance().setDefaultSSLSocketFactory(tls.getSocketFactory());
        NetworkManager.getInstance().setDefaultTrustManager((X509TrustManager) trust.getTrustManagers()[0]);
        // AdUtil keeps ad paths in a static map, so clearing it means the route awaited below has
        // to come from this test's own request.
        AdUtil.adPathMap.clear();
        // the stand-in behind a front that answers each request 300 ms late
        try (AutoCloseable slow = StubServer.behind(ex -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        })) {
            start();
            // The home list already holds its ten posts when start returns, even though each
            // answer was 300 ms late.
            assertEquals(10, page(activity, "home").getCurrentPostList().size());
            StubServer.await("the ad paths", () -> !AdUtil.obtainAdRoute("sai").isEmpty());
        } finally {
            // Resets both settings in finally, so later tests do not run with this TLS
            // configuration even when an assertion fails.
            NetworkManager.getInstance().setDefaultSSLSocketFactory(null);
            NetworkManager.getInstance().setDefaultTrustManager(null);
        }
    }

    @Test
    public void pushFollowsTheNotificationSettings() {
        // The settings are saved before onCreate runs again, so the app reads them while setting
        // up push.
        SettingsListAdapter.saveSettingsValue("Notifications", "false");
        SettingsListAdapter.saveSettingsValue("Notifications Sound", "true");
        RuntimeEnvironment.getApplication().onCreate();
        // Push follows the Notifications setting (off) and sound follows its own setting (on), so
        // the two are checked separately.
        assertFalse(UAirship.shared().getPushManager().isPushEnabled());
        assertTrue(UAirship.shared().getPushManager().isSoundEnabled());

        // the autopilot follows a choice stored off
        NotificationManager.INSTANCE.setNotificationPreference(false);
        // onAirshipReady is called directly on a new service instance, after the stored preference
        // has been set to off.
        new UANotificationsService().onAirshipReady(UAirship.shared());
        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
    }

    @Test
    public void navigationFallsBackToTheBundledTreeWhenTheApiFails() {
        // A URL that does not answer, so the navigation request fails during startup.
        CalsatoApplication.URLManager.VERTICAL_URL = "http://127.0.0.1:9/api/navigation/";
        start();
        assertEquals(10, pager().getAdapter().getCount());
        // The pager still has ten pages, from the bundled tree, with Finance at index 3.
        assertEquals("Finance", pager().getAdapter().getPageTitle(3));
        // drawerRow gives the index of the Finance row; the row right after it is its child item,
        // Markets.
        assertEquals("Nav Item: Markets", drawer().getAdapter().getItem(drawerRow(drawer(), "Finance") + 1).toString());
        // Posts still load for the home page even though the navigation tree came from the bundle.
        assertTrue(page(activity, "home").getCurrentPostList().size() > 0);
    }

    @Test
    public void carouselSwipesWithTitlesAndFeaturesAPostOnThirdSlotOfTheFirstPage() {
        start();
        page(activity, "home");
        pager().setCurrentItem(2);
        // Idling runs the page-change handling, which sets the toolbar title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TECH", toolbarTitle());
        pager().setCurrentItem(0);
        // Returning to page 0 brings in the home list, where the featured post must sit at index
        // 2.
        StubServer.await("the featured post", () -> page(activity, "home").getCurrentPostList().get(2).getName().equals(FEATURED));
        assertEquals("HOME", toolbarTitle());

        // page 0 selected again while its view is not made
        pager().setCurrentItem(3, false);
        // Without animation and after idling, the pager has let go of the home page's view, as the
        // assertion that follows confirms.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getWindow().getDecorView().findViewWithTag("LandingPage:home"));
        // Calls the listener directly for a page whose view does not exist; the test passes as
        // long as this does not throw.
        pager().getPageChangeListener().onPageSelected(0);
    }

    @Test
    public void landingPageIconsAfterThePostAndBrowserSetsLetTheDrawerIconToggleTheDrawerAndShowSearch() {
        start();
        page(activity, "home");
        MainToolBar toolbar = activity.getMainActivityBaseView().getAppMainToolbar();
        // Each detour through another icon set and back must leave the landing-page icons working:
        // the drawer icon after POST, and the search icon after BROWSER.
        toolbar.setToolbarIconSet(MainToolBar.ToolbarIconSet.POST);
        toolbar.setToolbarIconSet(MainToolBar.ToolbarIconSet.LANDING_PAGES);
        // a tap on the icon, as the frame hands it on
        View icon = toolbar.findViewById(R.id.drawer_icon);
        ViewGroup frame = (ViewGroup) toolbar.findViewById(R.id.drawer_icon_frame);
        // DOWN then UP at the icon's centre, in the coordinates of its parent, sent through the
        // frame as a real tap would be.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (icon.getLeft() + icon.getRight()) / 2f, (icon.getTop() + icon.getBottom()) / 2f, 0));
        }
        // Opening the drawer proves that the tap reached the drawer icon.
        settle(activity.getMainActivityBaseView()::isDrawerOpen);

        toolbar.setToolbarIconSet(MainToolBar.ToolbarIconSet.BROWSER);
        toolbar.setToolbarIconSet(MainToolBar.ToolbarIconSet.LANDING_PAGES);
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.search_icon).getVisibility());
    }

    @Test
    public void postListShowsAListAdAndLoadsTheNextPageAtTheBottomThenRefreshes() {
        start();
        LandingPageItemView home = page(activity, "home");
        RecyclerView list = list(home);
        // Row 5 carries an ad view in its bottom container, while row 4 has nothing there.
        ViewGroup adSlot = (ViewGroup) cell(list, 5).findViewById(R.id.post_item_bottom_container);
        assertTrue(adSlot.getChildAt(0) instanceof PublisherAdView);
        assertEquals(0, ((ViewGroup) cell(list, 4).findViewById(R.id.post_item_bottom_container)).getChildCount());

        // Bringing row 9, the last of the first page's ten, into view reaches the bottom and asks
        // for the next page.
        cell(list, 9);
        StubServer.await("the second page", Duration.ofMillis(100), () -> list.getAdapter().getItemCount() == 20);
        // The last row of the longer list shows the progress bar for a further page.
        assertEquals(View.VISIBLE, cell(list, 19).findViewById(R.id.next_item_progress_bar).getVisibility());

        // The cache for "home" is emptied first, so a non-empty cache after the refresh shows that
        // the refresh stored fresh posts. The list shrinking back to 10 shows that it restarted
        // from the first page.
        CentralizedDataStore.storeLandingPagePostsInLocalCache("home", "");
        home.onRefresh();
        StubServer.await("the refreshed first page", () -> list.getAdapter().getItemCount() == 10
                && !CentralizedDataStore.obtainLandingPagePostsFromLocalCache("home", null).isEmpty());
    }

    @Test
    public void theBottomReachedAgainBeforeTheNextPageIsInAsksForItOnce() throws InterruptedException {
        start();
        RecyclerView list = list(page(activity, "home"));
        // Bottom, top, bottom again, all before the second page arrives: two chances to ask for
        // it.
        cell(list, 9);
        cell(list, 0);
        cell(list, 9);
        StubServer.await("the second page", Duration.ofMillis(100), () -> list.getAdapter().getItemCount() >= 20);
        // About 1 s of real time and 2 s of looper time for any second request to land. The count
        // must stay at 20, meaning only one extra page was appended.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void failedLoadShowsRetryAndRetryLoadsThePosts() {
        String posts = CalsatoApplication.URLManager.POST_URL;
        // A URL that does not answer, so the home page's first load fails.
        CalsatoApplication.URLManager.POST_URL = "http://127.0.0.1:9/api/posts";
        start();
        StubServer.await("the retry screen", () -> {
            // The page is looked up by its tag on each poll, because it may not exist yet when
            // polling starts.
            View page = activity.getWindow().getDecorView().findViewWithTag("LandingPage:home");
            return page != null && page.findViewById(R.id.image_reload_attempt_spinner).getVisibility() == View.VISIBLE;
        });
        LandingPageItemView home = (LandingPageItemView) activity.getWindow().getDecorView().findViewWithTag("LandingPage:home");
        assertEquals(View.VISIBLE, home.findViewById(R.id.text_failed_to_load_data).getVisibility());

        // The working URL is restored before retry is tapped, so the retry can succeed.
        CalsatoApplication.URLManager.POST_URL = posts;
        home.findViewById(R.id.image_reload_attempt_spinner).performClick();
        // The error text hides as soon as retry is tapped, and the posts are loaded when the next
        // assertion runs.
        assertEquals(View.GONE, home.findViewById(R.id.text_failed_to_load_data).getVisibility());
        assertEquals(10, page(activity, "home").getCurrentPostList().size());
    }

    @Test
    public void drawerOpensClosesGoesToAVerticalAndBackClosesItBeforeLeaving() {
        start();
        page(activity, "home");
        MainActivityBaseView base = activity.getMainActivityBaseView();
        activity.findViewById(R.id.drawer_icon_frame).performClick();
        settle(base::isDrawerOpen);
        // Tapping the drawer icon a second time closes the drawer.
        activity.findViewById(R.id.drawer_icon_frame).performClick();
        settle(() -> !base.isDrawerOpen());

        // Builds the Science row and clicks it, as a tap on that row would.
        drawer().getAdapter().getView(drawerRow(drawer(), "Science"), null, drawer()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Science is page 6. The toolbar and that page's first post follow the jump.
        assertEquals(6, pager().getCurrentItem());
        assertEquals("SCIENCE", toolbarTitle());
        assertEquals("Space Telescope Spots a Comet Fragment Tumbling Past Jupiter", page(activity, "science").getCurrentPostList().get(0).getTitle());

        activity.findViewById(R.id.drawer_icon_frame).performClick();
        settle(base::isDrawerOpen);
        // With the drawer open, back closes only the drawer. Only the second back press finishes
        // the activity.
        activity.onBackPressed();
        settle(() -> !base.isDrawerOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineAPageIsFilledFromTheCache() {
        start();
        page(activity, "latest");
        // The cache for "latest" holds one entry, so a page filled from it shows exactly one post.
        CentralizedDataStore.storeLandingPagePostsInLocalCache("latest",
                "{\"entries\":[{\"name\":\"kept-offline\",\"title\":\"Kept for offline reading\",\"type\":\"story\"}]}");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection when the page is selected.
        shadowOf(cm).setActiveNetworkInfo(null);

        pager().setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Offline mode", ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(activity, "latest").getCurrentPostList().size());
        // The single cached post fills the large first row, so its title is in the tout headline.
        assertEquals("Kept for offline reading", text(cell(list(page(activity, "latest")), 0), R.id.main_tout_river_cell_headline));
    }

    @Test
    public void wifiOnlyImagesAreNotLoadedOffWifi() {
        // The setting is saved before start, so the first list's images are already subject to it.
        SettingsListAdapter.saveSettingsValue("Download images over Wifi Only", "true");
        start();
        View tout = cell(list(page(activity, "home")), 0);
        // 500 ms of looper time is more than the image delay the startup test allows for, so a
        // permitted image would have arrived by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(((ImageView) tout.findViewById(R.id.river_cell_main_tout_image)).getDrawable());
    }

    @Test
    public void seeMoreVideosOpensTheVideoPage() {
        start();
        // Row 7 is a video row: it has the see-more label and the play icon.
        View video = cell(list(page(activity, "home")), 7);
        assertEquals(View.VISIBLE, video.findViewById(R.id.see_more_videos_test).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.river_cell_secondary_item_play_video_icon).getVisibility());
        video.findViewById(R.id.see_more_videos_test).performClick();
        StubServer.await("the video page", () -> {
            // Polled until the dialog's list exists and has an adapter, because the video page
            // fills in after the tap.
            RecyclerView videos = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.special_events_post_list);
            return videos != null && videos.getAdapter() != null;
        });
        Dialog videoPage = ShadowDialog.getLatestDialog();
        assertEquals("LATEST VIDEOS", text(videoPage.findViewById(R.id.special_events_personal_toolbar), R.id.toolbar_vertical_text));
        assertEquals(1, ((RecyclerView) videoPage.findViewById(R.id.special_events_post_list)).getAdapter().getItemCount());

        // the video's cell, used again for a story, shows no label
        RecyclerView home = list(page(activity, "home"));
        // Binding the same holder to position 1, a story, must hide the label the video row
        // showed.
        home.getAdapter().bindViewHolder(home.getChildViewHolder(video), 1);
        assertEquals(View.GONE, video.findViewById(R.id.see_more_videos_test).getVisibility());
    }

    @Test
    public void tappingAStoryOpensItAndThePostToolbarBackClosesIt() {
        start();
        // Row 1's post opens in a dialog; its title is the same as the second home row's headline.
        cell(list(page(activity, "home")), 1).performClick();
        StubServer.await("the post", () -> ShadowDialog.getLatestDialog().findViewById(R.id.text_post_view_title) != null);
        Dialog post = ShadowDialog.getLatestDialog();
        assertEquals("Space Telescope Spots a Comet Fragment Tumbling Past Jupiter", text(post.getWindow().getDecorView(), R.id.text_post_view_title));
        // In the post dialog, the toolbar's drawer icon acts as back and closes the dialog.
        post.findViewById(R.id.drawer_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(post.isShowing());
    }

    /** A prime post and a plain one, as a post's related list holds them: names only, until each row fetches its whole post. */
    private static ArrayList<PostItem> recommended() {
        ArrayList<PostItem> related = new ArrayList<>();
        // The order matters: the prime post is first and the plain one second, which the two
        // recommended tests read at rows 0 and 1. Each name is also passed in a second slot, and
        // type is "story".
        for (String name : new String[] {"chipmaker-unveils-cooler-server-chip-2026-11", "startup-builds-solar-phone-case-2026-10"}) {
            related.add(new PostItem("", name, name, "", new HashSet<String>(), "", new ArrayList<String>(),
                    0, "", "", "", "", "", "", "", "", "", "story", new ArrayList<PostItem>(), null));
        }
        return related;
    }

    @Test
    public void recommendedCellsFetchTheWholePostToShowThePrimeLabel() {
        start();
        ArrayList<PostItem> related = recommended();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The list is added to the visible secondary container, so it is laid out in the window
        // and binds its rows.
        list.setAdapter(new PostListAdapter(related, false, PostListAdapter.PostListAdapterType.RECOMMENDED, ""));
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.secondary_screen_container);
        screen.setVisibility(View.VISIBLE);
        screen.addView(list);
        StubServer.await("the prime label", () -> cell(list, 0).findViewById(R.id.post_list_prime_tag).getVisibility() == View.VISIBLE);
        // Gives the plain row's answer time to arrive, so a GONE label means it was checked and
        // not merely still waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, cell(list, 1).findViewById(R.id.post_list_prime_tag).getVisibility());
    }

    @Test
    public void aListRowBoundAgainOrReusedShowsOnlyItsOwnPostsAdInfoBarAndPlayIcon() {
        start();
        RecyclerView home = list(page(activity, "home"));
        View adRow = cell(home, 5);
        // Binding row 5 again must still leave exactly one ad view, not add a second.
        home.getAdapter().bindViewHolder(home.getChildViewHolder(adRow), 5);
        assertEquals(1, ((ViewGroup) adRow.findViewById(R.id.post_item_bottom_container)).getChildCount());
        // The same holder bound to position 4 must lose the ad view.
        home.getAdapter().bindViewHolder(home.getChildViewHolder(adRow), 4);
        assertEquals(0, ((ViewGroup) adRow.findViewById(R.id.post_item_bottom_container)).getChildCount());

        // the video's row reused for the first, large post
        View video = cell(home, 7);
        // The video row bound to position 0 takes the large post's layout: the main info bar
        // shows, and the secondary info bar and play icon hide.
        home.getAdapter().bindViewHolder(home.getChildViewHolder(video), 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.main_tout_post_info_bar).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.river_cell_secondary_quick_info_bar).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.river_cell_secondary_item_play_video_icon).getVisibility());
    }

    @Test
    public void recommendedRowsThatSwapPostsBeforeTheAnswersShowThePrimeLabelOnlyOnThePrimePostsRow() {
        start();
        ArrayList<PostItem> related = recommended();
        PostListAdapter adapter = new PostListAdapter(related, false, PostListAdapter.PostListAdapterType.RECOMMENDED, "");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // laid out and swapped at once, so both rows' first answers are still to come
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        PostListAdapter.PostListItemHolder first = (PostListAdapter.PostListItemHolder) list.findViewHolderForAdapterPosition(0);
        PostListAdapter.PostListItemHolder second = (PostListAdapter.PostListItemHolder) list.findViewHolderForAdapterPosition(1);
        // Each holder gets the other row's post. The prime label must end on the holder now
        // showing post 0, and no answer for a holder's earlier post may set the label on it.
        adapter.bindViewHolder(first, 1);
        adapter.bindViewHolder(second, 0);
        StubServer.await("the prime label", () -> second.itemView.findViewById(R.id.post_list_prime_tag).getVisibility() == View.VISIBLE);
        // About one second of wall-clock time for the answers from the first binding to arrive
        // before the first holder is checked.
        long answered = System.currentTimeMillis() + 1000;
        StubServer.await("the other answers", () -> System.currentTimeMillis() > answered);
        assertEquals(View.GONE, first.itemView.findViewById(R.id.post_list_prime_tag).getVisibility());
    }

    @Test
    public void aDeepLinkOpensItsPost() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dailyreader.example/deep-sea-vents-host-new-microbes-2026-10")));
        // the what's-new dialog of a first start opens over it
        StubServer.await("the post", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
            View title = d.findViewById(R.id.text_post_view_title);
            return title != null && ((TextView) title).getText().toString().equals("Deep-Sea Vents Host Microbes Never Seen Before");
        }));
    }

    @Test
    public void aSponsoredLinkOpensInABrowserDialogAndBackStillWorks() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        StubServer.await("the drawer", () -> drawer().getAdapter() != null);
        // The VIEW intent reaches the already running activity through newIntent, for a page on
        // the local server.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18080/web/sc/partner-page")));
        shadowOf(Looper.getMainLooper()).idle();
        // The browser dialog's content holds the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18080/web/sc/partner-page", shadowOf(web).getLastLoadedUrl());
        // One back press finishes the activity even though the browser dialog was opened.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDestroyedActivityLeavesNoAccessTokenCheckQueued() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        StubServer.await("the drawer", () -> drawer().getAdapter() != null);
        // Destroying before idling means that any check still posted would stay queued.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        // After 14 minutes of looper time, a next scheduled time of zero shows that nothing is
        // left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void billingSetsUpUnpaidAndHearsPurchaseUpdates() {
        start();
        Intent updated = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        // The purchases-updated receiver is registered by start.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(updated));
        // A one-element array so that the callback lambda can store the inventory it is handed.
        Inventory[] owned = new Inventory[1];
        BillingManager.getInstance().queryInventory(inventory -> owned[0] = inventory);
        StubServer.await("the inventory", () -> owned[0] != null);
        // A fresh setup owns nothing.
        assertFalse(BillingManager.getInstance().hasItems(owned[0]));

        // The purchases-updated broadcast makes the app react with the toast checked below.
        activity.sendBroadcast(updated);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("THe inventory has now changed!!", ShadowToast.getTextOfLatestToast());
    }
}
