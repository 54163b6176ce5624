/*
 * Robolectric tests that drive MainActivity and PostCollectionHelper through reading posts, with a
 * local test server started before each test answering their loads. Each test builds an activity
 * through start, openPost or openPostControlled, posts commands on the activity's bus, then polls
 * with await (mostly inside shownPage) until the top post pager's current page has its title. No
 * JavaScript runs in these web views, so callPage invokes the registered NativeInterface bridge
 * directly, and the RecordingWebView shadow keeps every loadUrl so that renderedBody can unpack
 * the render call the app sends back. The helpers rely on a fixed order: noTransitions runs after
 * the activity is built, and the sections screen must be on the stack before an openPost command
 * is posted.
 */
package com.ixnovan.app;

import static com.ixnovan.app.Screens.all;
import static com.ixnovan.app.Screens.await;
import static com.ixnovan.app.Screens.first;
import static com.ixnovan.app.Screens.screenName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsato.post.model.FontSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.JsonParser;
import com.ixnovan.app.events.OpenPost;
import com.ixnovan.app.intent.DeeplinkIntentFactory;
import com.ixnovan.app.Screens.Injected;
import com.ixnovan.app.preferences.FavoritesManager;
import com.ixnovan.app.ui.common.UIPagedVList;
import com.ixnovan.app.ui.common.UIRequestStatus;
import com.ixnovan.app.ui.post.comments.CommentsFragment;
import com.ixnovan.app.ui.post.comments.UICommentEntry;
import com.ixnovan.app.ui.post.entry.PostEntryFragment;
import com.ixnovan.app.ui.post.entry.PostEntryPagerAdapter;
import com.ixnovan.app.ui.post.entry.PostEntryPagerFragment;
import com.ixnovan.app.ui.post.entry.UIPostRelatedItem;
import com.ixnovan.app.ui.post.entry.VideoHandler;
import com.ixnovan.app.ui.post.favorites.FavoritesFragment;
import com.ixnovan.app.ui.post.list.PostListPagerAdapter;
import com.ixnovan.app.ui.post.list.UIPostListItem;
import com.ixnovan.app.ui.post.slideshow.UISlideListItem;
import com.ixnovan.data.Post;
import com.jalsator.commands.CommandEvent;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.widget.UIImage;
import com.jalsator.widget.ViewStackDefaults;
import com.jalsator.widget.VideoEnabledWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;


import testsupport.StubServer;

/**
 * Reading posts in the ixnovan app against the stand-in: the post pager and page, the template
 * page's bridge (no JavaScript runs here, so the tests make the page's calls), font size,
 * favourites, sharing, links, comments and deep links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostScreensTest.RecordingWebView.class)
public class PostScreensTest {
    /**
     * Post names the local server answers for; tests pass them to new Post(name) or compare them
     * with pager items and with the path of shared links.
     */
    static final String LAPTOP = "laptop-battery-lasts-a-week-2026-11";
    static final String VIDEO = "orbit-lab-video-tour-2026-11";
    static final String SOLAR = "startup-builds-solar-phone-case-2026-10";
    static final String SLIDES = "pocket-translators-compared-2026-11";

    @Before
    public void setUp() {
        // The activity's section, post and comment loads all go to this server, so it must be up
        // before any activity is built.
        StubServer.start();
    }

    @After
    public void closeDialogs() {
        // The web dialog allows one per process; leave none open for the next test.
        for (Object d : ShadowDialog.getShownDialogs()) ((android.app.Dialog) d).dismiss();
        // Dismissing a dialog posts work to the main looper; idling runs that work before the next
        // test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ pager and page

    @Test
    public void aPostFromTheListRendersThroughItsPageAndTheNextIsASwipeAway() {
        // A null uri gives an ACTION_MAIN launch, and start returns only once the sections screen
        // is the single entry on the stack.
        MainActivity a = start(null);
        Post first = openFromHome(a, 0);
        PostEntryFragment page = shownPage(a, first.title);

        // These pin the displayed formats: the author line in capitals with a suffix, and the view
        // count with a grouping separator.
        assertEquals("MARA QUILLFEATHER, IXNOVAN", text(page.getView(), R.id.authorTxt));
        assertEquals("48,210", text(page.getView(), R.id.viewsTxt));
        List<PublisherAdView> ads = all(page.getView(), PublisherAdView.class);
        assertEquals("/0000000/ixnovan.example/sai/Post", ads.get(0).getAdUnitId());
        // The first ad's unit is checked, and then exactly two ad views must be present on the
        // page.
        assertEquals(2, ads.size());
        List<UIPostRelatedItem> related = all(page.getView(), UIPostRelatedItem.class);
        assertEquals("A Startup Builds a Phone Case That Charges in the Sun", text(related.get(0), R.id.titleTxt));
        assertEquals("Post:" + first.title, screenName(a));

        // the page answers "initialized", gets the body and font size, then answers "rendered"
        VideoEnabledWebView web = first(page.getView(), VideoEnabledWebView.class);
        // Before the bridge is used, the web view's only load is the template page named by a
        // string resource.
        assertEquals(a.getString(R.string.HTML_PATH_post_entry), shadowOf(web).getLastLoadedUrl());
        // The overlay is captured before the calls so the test can see it detach once the page
        // answers "rendered".
        UIRequestStatus overlay = first(page.getView(), UIRequestStatus.class);
        // On "initialized" the app loads two javascript: URLs, render and then setFontSize, so the
        // last recorded URL is the font call and the one before it is the render call.
        callPage(web, "initialized");
        List<String> calls = RecordingWebView.loaded(web);
        assertEquals("javascript:window.BINativeInterface.setFontSize('Regular')", calls.get(calls.size() - 1));
        assertEquals(first.content, renderedBody(calls.get(calls.size() - 2)));
        // The overlay stays attached after "initialized"; only "rendered" removes it, which shows
        // as a null parent.
        assertNotNull(overlay.getParent());
        callPage(web, "rendered");
        assertNull(overlay.getParent());

        // Stack entry 0 is the sections screen and entry 1 is the post pager pushed by the tap.
        ViewPager pager = (ViewPager) a.m_navigator.get(1).getView();
        pager.setCurrentItem(1);
        // The second post is read from the adapter rather than named, so the test follows whatever
        // list the server returned for Home.
        Post second = ((PostEntryPagerAdapter) pager.getAdapter()).getItems().get(1);
        shownPage(a, second.title);
        assertEquals("Post:" + second.title, screenName(a));
    }

    @Test
    public void aBodyWithQuotesReachesThePageWholeAndFullscreenVideoHidesTheActionBar() {
        // openPost wraps each name in a Post and posts an openPost command at index 0 on an
        // activity whose sections have already loaded.
        MainActivity a = openPost(VIDEO);
        PostEntryFragment page = shownPage(a, "Video: A Tour of the Orbit Lab's New Clean Room");
        VideoEnabledWebView web = first(page.getView(), VideoEnabledWebView.class);
        callPage(web, "initialized");
        List<String> calls = RecordingWebView.loaded(web);
        // renderedBody undoes the JS string escaping and then the JSON encoding, so a body whose
        // double quotes come back intact shows that the render call escapes them without breaking
        // the literal.
        String body = renderedBody(calls.get(calls.size() - 2));
        assertTrue(body, body.contains("<div class=\"video-player\" data-player-src=\"https://players.example/players/Vx7Kq2Lm-Pz3aB9cd.js\">"));

        // A bare View and a no-op callback stand for the player's fullscreen view; showing it must
        // hide the action bar.
        web.getWebChromeClient().onShowCustomView(new View(a), () -> { });
        assertFalse(a.getSupportActionBar().isShowing());
        web.getWebChromeClient().onHideCustomView();
        // The action bar check waits for an idle, so any work the hide posts to the main looper
        // runs first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportActionBar().isShowing());
    }

    @Test
    public void aVideoBodyWithTheNestedDivMarkerTwiceKeepsEveryPart() {
        // The handler is built directly with the supplier looked up by name, and the body holds
        // the "<div><div>" marker twice; the whole input must survive, so no part between or after
        // the markers is dropped.
        String page = new VideoHandler("v1", VideoHandler.getSupplier("Ooyala"))
                .rebuildJavascript("<p>one</p><div><div><p>two</p><div><div><p>three</p>");
        assertTrue(page, page.contains("<p>one</p><div><div><p>two</p><div><div><p>three</p>"));
    }

    @Test
    public void theFontSizeSettingReachesTheArticleAndSlidesComeUnderTheFontHead() {
        Injected app = new Injected();
        // The preference is set and flushed before the activity starts, so the page picks up LARGE
        // when it first asks for the font size.
        app.prefs.get().fontSize = FontSize.LARGE;
        app.prefs.flush();
        MainActivity a = openPost(SLIDES);
        PostEntryFragment page = shownPage(a, "Three Pocket Translators, Tested on a Noisy Market Street");
        VideoEnabledWebView web = first(page.getView(), VideoEnabledWebView.class);
        callPage(web, "initialized");
        // FontSize.LARGE reaches the page as the string 'Large' and is the last URL loaded after
        // "initialized".
        assertEquals("javascript:window.BINativeInterface.setFontSize('Large')", shadowOf(web).getLastLoadedUrl());

        // Slides are native list items under the article, three for this post, each with its own
        // description web view.
        List<UISlideListItem> slides = all(page.getView(), UISlideListItem.class);
        assertEquals(3, slides.size());
        assertEquals("The Chatterbox Mini", text(slides.get(0), R.id.titleTxt));
        // the font head's colours ('#') and widths ('%') come through whole
        String body = shownData(shadowOf((WebView) slides.get(0).findViewById(R.id.description)).getLastLoadData());
        assertTrue(body, body.startsWith("<head>") && body.contains("color: #212121;") && body.contains("max-width: 100%;")
                && body.contains("</head><body><p>Fast and clear"));

        // with images on Wi-Fi only, and no Wi-Fi, a post comes without its slides
        new SettingsStorage(a).putSetting("DownloadImagesWifi", true);
        // Going back pops the pager, so the reopen below builds a new page that reads the stored
        // setting.
        a.onBackPressed();
        // The command is posted straight onto the existing activity, in the same form openPost
        // uses.
        a.getBus().post(new CommandEvent("openPost", new OpenPost(0, new ArrayList<>(List.of(new Post(SLIDES))))));
        // A null title makes shownPage accept the first page with any non-empty title.
        assertTrue(all(shownPage(a, null).getView(), UISlideListItem.class).isEmpty());
    }

    @Test
    public void aPhoneWithoutWiFiListsThePostsWithTheirImagesAndOpensOne() {
        // such a phone has no Wi-Fi network at all
        ConnectivityManager phone = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the Wi-Fi entry from the shadow's network table makes the device look as if it
        // has no Wi-Fi network at all.
        shadowOf(phone).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        MainActivity a = start(null);
        // Both the list and its wrapped adapter come after the server answers, so both are polled
        // before a row is built.
        await("the Home list", () -> homeList(a) != null && homeList(a).getWrappedAdapter() != null);
        UIPagedVList list = homeList(a);
        // A row built by the adapter must still carry an image URL with no Wi-Fi present.
        assertNotNull(first(list.getWrappedAdapter().getView(0, null, list), UIImage.class).getURL());
        shownPage(a, openFromHome(a, 0).title);
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void aTabletTurnedBothWaysKeepsThePostsOneLoadedPairOfAds() {
        // The controller is kept because configurationChange is called on it, and that is not
        // possible through openPost.
        ActivityController<MainActivity> controller = openPostControlled(LAPTOP);
        MainActivity a = controller.get();
        PostEntryFragment page = shownPage(a, null);
        // The loop turns the device to landscape and then back to portrait, checking after each
        // turn.
        for (int orientation : new int[] {Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT}) {
            Configuration turned = new Configuration(a.getResources().getConfiguration());
            turned.orientation = orientation;
            controller.configurationChange(turned);
            // The page captured before the loop is only valid because the same activity instance
            // survives each turn.
            assertSame(a, controller.get());   // the app takes the turn itself
            List<PublisherAdView> ads = all(page.getView(), PublisherAdView.class);
            // Each turn must leave exactly two ad views, both with the same post ad unit, on the
            // same page.
            assertEquals(2, ads.size());
            assertEquals("/0000000/ixnovan.example/sai/Post", ads.get(0).getAdUnitId());
            assertEquals("/0000000/ixnovan.example/sai/Post", ads.get(1).getAdUnitId());
        }
    }

    // ------------------------------------------------------------------ favourites

    @Test
    public void aSavedPostIsListedUnderFavoritesAndKeptAcrossARestart() {
        // Two posts are opened so the pager can move between a saved and an unsaved one.
        MainActivity a = openPost(LAPTOP, VIDEO);
        shownPage(a, null);
        // saveIcon reports the drawable resource the action view was created from;
        // ic_action_not_important marks an unsaved post.
        assertEquals(R.drawable.ic_action_not_important, saveIcon(a));
        saveButton(a).performClick();
        assertEquals(R.drawable.ic_action_important, saveIcon(a));

        ViewPager pager = (ViewPager) a.m_navigator.get(1).getView();
        pager.setCurrentItem(1);
        // The icon follows the shown post, so moving to the unsaved second post switches it back.
        assertEquals(R.drawable.ic_action_not_important, saveIcon(a));
        shownPage(a, null);
        saveButton(a).performClick();
        pager.setCurrentItem(0);
        // Going back to the first post shows its saved state again after both have been saved.
        assertEquals(R.drawable.ic_action_important, saveIcon(a));

        // a new process reads the stored favourite back
        FavoritesManager stored = new FavoritesManager(RuntimeEnvironment.getApplication());
        // A new FavoritesManager reads the stored favourites as a restarted process would, so the
        // save must already be persisted.
        assertTrue(stored.has(LAPTOP));
        // Index 0 holds the first post saved, which is the laptop post.
        assertEquals("A Laptop Battery That Lasts a Week Passes Its First Field Test", stored.getPosts().get(0).title);

        a.getBus().post(new CommandEvent("openFavorites", new com.ixnovan.app.events.OpenFavorites()));
        // Favorites replaces the pager at stack entry 1, so the wait checks both the length and
        // the type of that entry.
        await("favorites", () -> a.m_navigator.length() == 2 && a.m_navigator.get(1) instanceof FavoritesFragment
                && a.m_navigator.get(1).getView() != null);
        assertEquals("Favorites", a.getSupportActionBar().getTitle());
        assertEquals("Favorites", screenName(a));
        UIPagedVList favorites = a.m_navigator.get(1).getView().findViewById(R.id.posts);
        // Both saved posts are listed.
        assertEquals(2, favorites.getWrappedAdapter().getCount());
        // unsaving the second of two from its page leaves the first listed
        favorites.performItemClick(favorites.getWrappedAdapter().getView(1, null, favorites), 1, 1);
        shownPage(a, null);
        saveButton(a).performClick();
        assertFalse(new FavoritesManager(RuntimeEnvironment.getApplication()).has(VIDEO));
        assertEquals(R.drawable.ic_action_not_important, saveIcon(a));
        // Going back and reopening Favorites rebuilds the list from the store, so the count
        // reflects the unsave.
        a.onBackPressed();
        a.getBus().post(new CommandEvent("openFavorites", new com.ixnovan.app.events.OpenFavorites()));
        await("favorites", () -> a.m_navigator.get(1) instanceof FavoritesFragment && a.m_navigator.get(1).getView() != null);
        favorites = a.m_navigator.get(1).getView().findViewById(R.id.posts);
        assertEquals(1, favorites.getWrappedAdapter().getCount());
        View row = favorites.getWrappedAdapter().getView(0, null, favorites);
        assertTrue(row instanceof UIPostListItem);
        favorites.performItemClick(row, 0, 0);
        shownPage(a, "A Laptop Battery That Lasts a Week Passes Its First Field Test");

        saveButton(a).performClick();
        assertFalse(new FavoritesManager(RuntimeEnvironment.getApplication()).has(LAPTOP));
        a.onBackPressed();
        a.getBus().post(new CommandEvent("openFavorites", new com.ixnovan.app.events.OpenFavorites()));
        await("the empty favorites", () -> a.m_navigator.get(1) instanceof FavoritesFragment && a.m_navigator.get(1).getView() != null);
        ViewGroup screen = (ViewGroup) a.m_navigator.get(1).getView();
        // With nothing saved, the last child of the screen holds the empty-list message.
        assertEquals(a.getString(R.string.favorites_noitems), ((TextView) first(screen.getChildAt(screen.getChildCount() - 1), TextView.class)).getText().toString());
    }

    // ------------------------------------------------------------------ share, editors, browser, links

    @Test
    public void shareEditorsAndBrowserFollowTheShownPost() {
        // the phone's other app that takes shared text
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The ResolveInfo is registered for ACTION_SEND with text/plain, so the share submenu
        // lists this app.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = apps.addActivityIfNotPresent(new ComponentName("another.app", "another.app.Share"));
        other.nonLocalizedLabel = "Another app";
        apps.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), other);
        MainActivity a = start(null);
        openFromHome(a, 0);
        shownPage(a, null);
        // The expected link is the server's web path followed by the post name; both share text
        // and mail body must end with it.
        String link = "http://127.0.0.1:18080/web/" + LAPTOP;
        Intent share = shareWithAnotherApp(a);
        assertEquals("A Laptop Battery That Lasts a Week Passes Its First Field Test", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        ((ViewPager) a.m_navigator.get(1).getView()).setCurrentItem(1);
        Post second = ((PostEntryPagerAdapter) ((ViewPager) a.m_navigator.get(1).getView()).getAdapter()).getItems().get(1);
        shownPage(a, second.title);
        String nextLink = "http://127.0.0.1:18080/web/" + second.name;
        // After the swipe, sharing must carry the second post's link, not the first one's.
        assertTrue(shareWithAnotherApp(a).getStringExtra(Intent.EXTRA_TEXT).endsWith(nextLink));

        pick(a, R.id.editorFeedbackBtn);
        // The editor button starts a chooser, and the mail intent travels inside its EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:editors@ixnovan.example?subject=A note to the editors"));
        // The mailto data is percent-encoded, so it is decoded before checking that it ends with
        // the shown post's link.
        assertTrue(Uri.decode(mail.getData().toString()).endsWith("Post link: " + nextLink));

        pick(a, R.id.browserBtn);
        // On the main screen the browser button opens a dialog whose web view loads the post link
        // instead of starting another activity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(nextLink, shadowOf(first(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void theBrowserButtonOfTheSearchPagerOpensThePostOutsideEachTimeAndTheAppsDialogStillOpens() {
        // the search results' pager is not the app's main screen: its web dialog falls back to the browser
        PostCollectionHelper helper = Robolectric.buildActivity(PostCollectionHelper.class).setup().get();
        // Its menu is built only after the posts arrive, so the test waits for the browser item to
        // exist.
        await("the post menu", () -> shadowOf(helper).getOptionsMenu() != null
                && shadowOf(helper).getOptionsMenu().findItem(R.id.browserBtn) != null);
        // Picking twice checks that each pick starts an outside activity, not just the first.
        for (int i = 0; i < 2; i++) {
            shadowOf(helper).getOptionsMenu().performIdentifierAction(R.id.browserBtn, 0);
            Intent started = shadowOf(helper).getNextStartedActivity();
            assertNotNull(started);
            assertTrue(started.getDataString().startsWith("http://127.0.0.1:18080/web/"));
        }

        // The dialog on the main screen must still open after the helper screen has used the
        // fallback.
        MainActivity a = openPost(LAPTOP);
        shownPage(a, null);
        pick(a, R.id.browserBtn);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void ownSiteLinksOpenAsRelatedPostsAndOtherLinksInTheWebDialog() {
        MainActivity a = openPost(LAPTOP);
        PostEntryFragment page = shownPage(a, null);
        WebView web = first(page.getView(), VideoEnabledWebView.class);
        // An own-site post link, an own-site author link and an outside link are each tried from
        // the article's web view.
        for (String other : new String[] {"https://www.ixnovan.com/" + SOLAR, "http://www.ixnovan.com/author/mara",
                "https://news.example/elsewhere"}) {
            // Returning true means the web view does not navigate itself; the link shows in the
            // dialog's web view instead.
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, other));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(other, shadowOf(first(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
            dialog.dismiss();
            // Each dialog is dismissed and the looper idled, so the next pass reads a newly
            // created dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // None of these links pushed a screen; the stack still holds the sections and the one
        // pager.
        assertEquals(2, a.m_navigator.length());

        // a link in the dialog that no app on the phone opens is dropped, and the dialog stays
        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/elsewhere");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView inDialog = first(dialog.getWindow().getDecorView(), WebView.class);
        // With activity checking on, starting an activity that nothing resolves throws; the
        // dialog's client must swallow that and still return true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(inDialog.getWebViewClient().shouldOverrideUrlLoading(inDialog, "nosuchapp://open"));
        // Activity checking is turned back off before the rest of the test starts activities.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // a related story opens after the shown one
        UIPostRelatedItem related = all(page.getView(), UIPostRelatedItem.class).get(1);
        assertEquals("Chipmaker Unveils a Server Chip That Runs Cooler", text(related, R.id.titleTxt));
        related.performClick();
        PostEntryFragment chip = shownPage(a, "Chipmaker Unveils a Server Chip That Runs Cooler");
        // The related post is placed right after the shown post at index 0, and the pager moves to
        // it at index 1.
        assertEquals(1, ((ViewPager) a.m_navigator.get(a.m_navigator.length() - 1).getView()).getCurrentItem());

        // own site: the post named by the link's last segment opens after the shown one
        WebView chipWeb = first(chip.getView(), VideoEnabledWebView.class);
        // The link has a section segment and a fragment; only the last path segment, without
        // "#top", names the post.
        chipWeb.getWebViewClient().shouldOverrideUrlLoading(chipWeb, "http://www.ixnovan.com/tech/" + SOLAR + "#top");
        shownPage(a, "A Startup Builds a Phone Case That Charges in the Sun");
        ViewPager pager = (ViewPager) a.m_navigator.get(a.m_navigator.length() - 1).getView();
        // The new post lands at index 2, right after the chip post at index 1.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(SOLAR, ((PostEntryPagerAdapter) pager.getAdapter()).getItems().get(2).name);
    }

    // ------------------------------------------------------------------ comments

    @Test
    public void commentsOfAPostComeInPagesAsTheListScrolls() {
        MainActivity a = openPost(LAPTOP);
        // The comments button is GONE, yet performClick still runs its listener, which is what the
        // test uses.
        View comments = shownPage(a, null).getView().findViewById(R.id.commentsBtn);
        assertEquals(View.GONE, comments.getVisibility());
        comments.performClick();
        // The comments screen is pushed third, and its list appears only after the first page
        // arrives.
        await("the comments", () -> a.m_navigator.length() == 3 && a.m_navigator.get(2).getView() != null
                && first(a.m_navigator.get(2).getView(), UIPagedVList.class) != null);
        assertTrue(a.m_navigator.get(2) instanceof CommentsFragment);
        assertEquals("Comments:A Laptop Battery That Lasts a Week Passes Its First Field Test", screenName(a));
        UIPagedVList list = first(a.m_navigator.get(2).getView(), UIPagedVList.class);
        // The unwrapped adapter's row 0 is a header with the post title; the wrapped adapter
        // counts comments only.
        assertEquals("A Laptop Battery That Lasts a Week Passes Its First Field Test",
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // The first page brings 25 comments.
        assertEquals(25, list.getWrappedAdapter().getCount());
        UICommentEntry entry = (UICommentEntry) list.getWrappedAdapter().getView(1, null, list);
        // The byline must read like "Reader on Abc 12, 3:45 PM said:": a name, a three-letter
        // month, day, 12-hour time and "said:".
        assertTrue(text(entry, R.id.publishedTxt), text(entry, R.id.publishedTxt).matches(".+ on \\w{3} \\d+, \\d+:\\d{2} [AP]M said:"));
        // all counts the entry itself as well, so subtracting one leaves the nested reply and its
        // reply.
        assertEquals(2, all(entry, UICommentEntry.class).size() - 1);   // a reply, and its reply

        list.setSelection(25);   // the last comment (the header is row 0, the loading row follows)
        // The second page adds 7 comments, for 32 in all.
        await("the second page", () -> list.getWrappedAdapter().getCount() == 32);
        // After the second page no further page is requested.
        assertEquals(UIPagedVList.MoreState.NOT_NEEDED, list.getLoadMoreState());
    }

    @Test
    public void commentsCutOffByLeavingTheAppLoadWhenTheReaderComesBack() throws Exception {
        // the stand-in behind a server on its port that holds each comments page until let through
        AtomicReference<CountDownLatch> gate = new AtomicReference<>(new CountDownLatch(1));
        List<String> asked = new CopyOnWriteArrayList<>();
        // Every request URI is recorded so the test can wait for a given page request; only
        // comment requests are held at the latch, and closing the resource removes the handler.
        try (AutoCloseable front = StubServer.behind(ex -> {
            String uri = ex.getRequestURI().toString();
            asked.add(uri);
            if (uri.contains("/comments")) StubServer.until(gate.get()).handle(ex);
        })) {
            ActivityController<MainActivity> controller = openPostControlled(LAPTOP);
            MainActivity a = controller.get();
            shownPage(a, null).getView().findViewById(R.id.commentsBtn).performClick();
            await("the comments screen", () -> a.m_navigator.length() == 3 && a.m_navigator.get(2).getView() != null);
            CommentsFragment comments = (CommentsFragment) a.m_navigator.get(2);

            // the first page is asked for, the reader leaves and comes back
            leaveWhileLoading(controller, comments, "m_serviceHandler", gate, asked, "page=1&");
            await("the first page", () -> first(comments.getView(), UIPagedVList.class) != null
                    && first(comments.getView(), UIPagedVList.class).getWrappedAdapter().getCount() == 25);

            // so with the next page
            gate.set(new CountDownLatch(1));
            UIPagedVList list = first(comments.getView(), UIPagedVList.class);
            list.setSelection(25);
            // Pages after the first load through m_serviceMoreHandler.
            leaveWhileLoading(controller, comments, "m_serviceMoreHandler", gate, asked, "page=2&");
            await("the second page", () -> list.getWrappedAdapter().getCount() == 32);
        }
    }

    // ------------------------------------------------------------------ deep links

    @Test
    public void aDeepLinkToASectionOpensItsListAtStart() {
        // The deep link's host is a section id, so the app opens that section's list instead of a
        // post.
        MainActivity a = start("ixnovan://sai");
        await("Tech", () -> "Tech".equals(String.valueOf(a.getSupportActionBar().getTitle())));
        ViewPager sections = (ViewPager) a.m_navigator.get(0).getView();
        // The sections pager's current tab has id "sai".
        assertEquals("sai", ((PostListPagerAdapter) sections.getAdapter()).getItems().get(sections.getCurrentItem()).id);
        // No post screen is pushed for a section link.
        assertEquals(1, a.m_navigator.length());
    }

    @Test
    public void aDeepLinkToAPostOpensItOnceAtStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ixnovan://" + LAPTOP))).setup();
        MainActivity a = controller.get();
        noTransitions();
        PostEntryFragment page = shownPage(a, "A Laptop Battery That Lasts a Week Passes Its First Field Test");
        // Exactly two stack entries show the post was opened once, on top of the sections.
        assertEquals(2, a.m_navigator.length());
        assertEquals("Home", a.getSupportActionBar().getTitle());

        // a later pause and resume (back from sharing, say) keeps the page the reader is on
        Object pager = a.m_navigator.get(1);
        // Pause and resume must not handle the launch intent again; the same pager object must
        // stay at entry 1.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pager, a.m_navigator.get(1));
    }

    @Test
    public void aDeepLinkToNoKnownSectionIsAPostAndAMissingOneShowsTheRetry() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ixnovan://no-such-story"))).setup().get();
        await("the post pager", () -> a.m_navigator.length() == 2 && a.m_navigator.get(1).getView() != null);
        PostEntryPagerAdapter posts = (PostEntryPagerAdapter) ((ViewPager) a.m_navigator.get(1).getView()).getAdapter();
        assertEquals("no-such-story", posts.getItems().get(0).name);
        await("the failure view", () -> posts.getCurrentItem() != null && posts.getCurrentItem().getView().findViewById(R.id.refreshBtn) != null);
        // The failure page shows the service failure label next to a retry button.
        assertEquals(a.getString(R.string.service_fail_data), text(posts.getCurrentItem().getView(), R.id.labelTxt));
    }

    @Test
    public void aPostLinkToTheRunningAppOpensAfterTheProgressDialog() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        noTransitions();
        await("the sections", () -> a.m_navigator.length() == 1 && a.m_navigator.get(0).getView() != null);
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which the test
        // checks on the intent that was started.
        DeeplinkIntentFactory.createAndStart(RuntimeEnvironment.getApplication(), SOLAR);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // singleTop: the running activity gets it
        controller.pause().newIntent(started).resume();
        // The progress dialog appears first and the stack still holds only the sections screen.
        assertEquals("Taking you to article...", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(1, a.m_navigator.length());
        // Advancing the main looper's clock by two seconds lets the delayed open run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        shownPage(a, "A Startup Builds a Phone Case That Charges in the Sun");
        // The progress dialog is dismissed once the post is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePostCollectionScreenLeftBeforeItsPostsCameShowsThemWhenTheReaderComesBack() throws Exception {
        // the stand-in behind a server on its port that holds the answer until the screen has stopped
        CountDownLatch stopped = new CountDownLatch(1);
        try (AutoCloseable held = StubServer.behind(StubServer.until(stopped))) {
            ActivityController<PostCollectionHelper> left = Robolectric.buildActivity(PostCollectionHelper.class).setup();
            // State is saved and the screen stopped before the server is allowed to answer.
            left.pause().saveInstanceState(new Bundle()).stop();
            stopped.countDown();
            // The fragment is added to the container while the screen is stopped; its view appears
            // only after the restart and resume below.
            await("the posts", () -> pager(left.get()) != null);
            left.restart().resume();
            await("their pager", () -> pager(left.get()).getView() != null);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static android.support.v4.app.Fragment pager(PostCollectionHelper a) {
        // The pager is whatever fragment occupies m_uiContainer, looked up by the container's id.
        return a.getSupportFragmentManager().findFragmentById(a.m_uiContainer.getId());
    }

    /** Records every URL a web view is asked to load (the page's calls come as javascript: URLs). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Robolectric keeps one shadow per WebView, so each web view gets its own list of loaded
         * URLs.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The URL is recorded before calling super so the base shadow's last loaded URL still
            // updates for the other assertions.
            loaded.add(url);
            super.loadUrl(url);
        }

        static List<String> loaded(WebView web) {
            // The cast holds because the test class's Config installs RecordingWebView as the
            // WebView shadow.
            return ((RecordingWebView) Shadow.extract(web)).loaded;
        }
    }

    /** Pauses the app while the fragment's load of this page is held at the server, until the load is given up; lets it through; resumes. */
    private static void leaveWhileLoading(ActivityController<MainActivity> controller, Object fragment, String handler,
            AtomicReference<CountDownLatch> gate, List<String> asked, String page) {
        // The server records the request before holding it, so seeing the URI means the load is in
        // flight.
        await("the request for " + page, () -> asked.stream().anyMatch(u -> u.contains("/comments?" + page)));
        controller.pause();
        // The handler field is read by reflection; once processing is false, the pause has given
        // up the load.
        await("the cancel", () -> !ReflectionHelpers.<AsyncDataHandler>getField(fragment, handler).processing);
        // The server is released only after the cancel, so its answer reaches a load that has
        // already been given up.
        gate.get().countDown();
        // Resuming must start the load again; the caller's await then checks that the data
        // arrives.
        controller.resume();
    }

    private static MainActivity start(String uri) {
        // With a uri the activity gets an ACTION_VIEW deep link; without one it is an ordinary
        // ACTION_MAIN launch.
        Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        noTransitions();
        await("the sections", () -> a.m_navigator.length() == 1 && a.m_navigator.get(0).getView() != null);
        return a;
    }

    /**
     * View animations do not run here (no frames are drawn), and a screen that slides out would stay
     * attached to the window; the stack's transitions are turned off.
     */
    private static void noTransitions() {
        // These static defaults outlive the activity, so every helper that builds an activity sets
        // them straight after setup.
        ViewStackDefaults.defaultPushTransition = ViewStackDefaults.noTransition;
        ViewStackDefaults.defaultPopTransition = ViewStackDefaults.noTransition;
    }

    /** The app with a pager over these posts (by name), as a list opens one. */
    private static MainActivity openPost(String... names) {
        MainActivity a = start(null);
        ArrayList<Post> posts = new ArrayList<>();
        // Posts carry only their names here; the pager loads each body from the server.
        for (String name : names) posts.add(new Post(name));
        // Index 0 opens the pager on the first of the given posts.
        a.getBus().post(new CommandEvent("openPost", new OpenPost(0, posts)));
        return a;
    }

    /** As openPost for one post, giving the activity's controller, to pause or turn it. */
    private static ActivityController<MainActivity> openPostControlled(String name) {
        // This repeats start(null) step by step but keeps the controller for pausing, resuming or
        // turning.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        noTransitions();
        await("the sections", () -> a.m_navigator.length() == 1 && a.m_navigator.get(0).getView() != null);
        a.getBus().post(new CommandEvent("openPost", new OpenPost(0, new ArrayList<>(List.of(new Post(name))))));
        return controller;
    }

    /** Taps a row of the Home list; gives its post. */
    private static Post openFromHome(MainActivity a, int row) {
        await("the Home list", () -> homeList(a) != null && homeList(a).getWrappedAdapter() != null);
        UIPagedVList list = homeList(a);
        // The row view comes from the wrapped adapter, and position and id are both the row index.
        list.performItemClick(list.getWrappedAdapter().getView(row, null, list), row, row);
        // The returned post is the one at the same row of the same adapter, so its title matches
        // the page that opens.
        return (Post) list.getWrappedAdapter().getItem(row);
    }

    /** The shown page of the top post pager once its post has come (and has this title, if given). */
    private static PostEntryFragment shownPage(MainActivity a, String title) {
        // A one-element array lets the polling lambda hand the page back to this method.
        PostEntryFragment[] page = new PostEntryFragment[1];
        await("the post " + title, () -> {
            // the sections (and so the stack's first screen) come from the server after start
            if (a.m_navigator.length() == 0 || !(a.m_navigator.get(a.m_navigator.length() - 1) instanceof PostEntryPagerFragment)) return false;
            View pager = a.m_navigator.get(a.m_navigator.length() - 1).getView();
            // The pager's view is null until it is attached, and its current page is null until
            // the adapter has built one.
            page[0] = pager == null ? null : ((PostEntryPagerAdapter) ((ViewPager) pager).getAdapter()).getCurrentItem();
            if (page[0] == null || page[0].getView() == null) return false;
            String shown = text(page[0].getView(), R.id.titleTxt);
            // A null title accepts any non-empty title, which means the post's data has arrived.
            return title == null ? !shown.isEmpty() : title.equals(shown);
        });
        // This holds the page from the last successful poll.
        return page[0];
    }

    /** The page's script calling back into the app. */
    private static void callPage(WebView web, String call) {
        ((com.jalsator.external.JavaScriptInterface) shadowOf(web).getJavascriptInterface("NativeInterface")).callNative(call, null);
        // Idling runs whatever the bridge posted to the main thread before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The post body as the page gets it from render('<json>'): the JS string read, then the JSON parsed. */
    private static String renderedBody(String call) {
        String prefix = "javascript:window.BINativeInterface.render('";
        assertTrue(call, call.startsWith(prefix) && call.endsWith("')"));
        // The literal lies between the prefix and the closing "')" of the render call.
        String literal = call.substring(prefix.length(), call.length() - 2);
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // A raw single quote would close the JS string early, so the body must reach the page
            // with its quotes escaped.
            assertFalse("an unescaped quote ends the JS string", c == '\'');
            if (c != '\\') {
                json.append(c);
                continue;
            }
            char e = literal.charAt(++i);
            if (e == 'u') {
                json.append((char) Integer.parseInt(literal.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                // n and t become a newline and a tab; any other escaped char, such as a quote or a
                // backslash, stands for itself.
                json.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
            }
        }
        // The unescaped text is a JSON object whose "data" field is the post body.
        return JsonParser.parseString(json.toString()).getAsJsonObject().get("data").getAsString();
    }

    /** The page a web view shows for loadData: base64 decoded, else a data URL's text (cut at '#', then %-decoded). */
    private static String shownData(ShadowWebView.LoadData data) {
        // Base64 payloads are decoded as UTF-8.
        if ("base64".equals(data.encoding)) return new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        // A raw '#' would begin a URL fragment, so the page's own '#' characters must come
        // encoded; cutting before decoding keeps them and drops only a real fragment.
        return Uri.decode(data.data.split("#", 2)[0]);
    }

    private static MenuItem item(MainActivity a, int id) {
        // Idling first lets the menu be rebuilt for the page now shown before the item is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(a).getOptionsMenu();
        return menu.findItem(id);
    }

    /** A pick from the options menu: the item's own listener, then the activity and its fragments. */
    private static void pick(MainActivity a, int id) {
        // The call is made only for its idle, which refreshes the menu before the pick.
        item(a, id);
        shadowOf(a).getOptionsMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageView saveButton(MainActivity a) {
        // The save item's action view is an ImageView, which the tests click and read the icon
        // from.
        return (ImageView) MenuItemCompat.getActionView(item(a, R.id.saveBtn));
    }

    private static int saveIcon(MainActivity a) {
        // The shadow records the resource id the drawable was created from, which identifies the
        // saved or unsaved icon.
        return shadowOf(saveButton(a).getDrawable()).getCreatedFromResId();
    }

    /** Picks the phone's other app from the post menu's share list, as the user does: the intent that started. */
    private static Intent shareWithAnotherApp(MainActivity a) {
        pick(a, R.id.shareBtn);
        // Picking the share item fills its submenu with the apps that take shared text; item 0
        // must be the one registered by the test.
        Menu list = item(a, R.id.shareBtn).getSubMenu();
        assertEquals("Another app", list.getItem(0).getTitle().toString());
        list.performIdentifierAction(list.getItem(0).getItemId(), 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        // The share intent names the chosen app's component explicitly.
        assertEquals(new ComponentName("another.app", "another.app.Share"), started.getComponent());
        return started;
    }

    private static UIPagedVList homeList(MainActivity a) {
        ViewPager sections = (ViewPager) a.m_navigator.get(0).getView();
        // The Home list is inside the sections pager's selected tab, whose view is null until that
        // tab has been created.
        View shown = ((PostListPagerAdapter) sections.getAdapter()).getSelectedItem().getView();
        return shown == null ? null : shown.findViewById(R.id.posts);
    }

    private static String text(View parent, int id) {
        // The view with this id must be a TextView, or the cast fails the test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

}
