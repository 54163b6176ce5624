/*
 * Drives a full MainActivity under Robolectric against the local StubServer and checks what the
 * screens outside the landing pages show and do. Each test starts the server, builds the activity,
 * waits until the navigation drawer has its adapter and dismisses the first-start dialog, then
 * clicks views and checks toolbar titles, list counts, dialogs, toasts and the intents the app
 * starts. StubServer.await polls a condition until it holds, idle runs the work already queued on
 * the main looper, shownWith finds a showing dialog by a view it contains, and chosen unwraps the
 * intent inside a chooser. Some state outlives a single test because it is static:
 * SavedArticlesLayout.favoritesList, CalsatoApplication.URLManager.POST_URL and the tracking
 * manager held by the AnalyticsManager singleton.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.google.GAEasyTracker;
import com.calsato.analytics.tracking.ActivityLifeCycleState;
import com.calsato.analytics.tracking.ITrack;
import com.calsato.analytics.tracking.ITracker;
import com.calsato.analytics.tracking.PageViewHandler;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.analytics.tracking.TrackingManager;
import com.calsato.components.ux.SpecialEventsView;
import com.calsato.main.MainActivityBaseView;
import com.calsato.notifications.receivers.UAIntentReceiver;
import com.calsato.savedarticles.SavedArticlesLayout;
import com.calsato.settings.SettingsListAdapter;
import com.google.android.gms.analytics.Tracker;
import com.urbanairship.UAirship;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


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

/** The calsato screens besides the landing pages: saved articles, search, special events, settings, links, back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalsatoApplication.class)
public class CalsatoScreensTest {
    /**
     * Kept so tests can drive the activity's lifecycle and hand it new intents.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Reassigned when a test rebuilds the activity after destroying it.
     */
    private MainActivity activity;

    @Before
    public void start() {
        // The server runs before the activity is built, so the drawer wait below can be satisfied
        // by the activity's own first load.
        StubServer.start();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        // A drawer with an adapter marks the end of the activity's first load, so every test
        // starts from a filled drawer.
        StubServer.await("the drawer", () -> drawer().getAdapter() != null);
        // the what's-new dialog of a first start
        ShadowDialog.getLatestDialog().dismiss();
    }

    private MainActivityBaseView base() {
        return activity.getMainActivityBaseView();
    }

    private ListView drawer() {
        return (ListView) activity.findViewById(R.id.drawer_vertical_list);
    }

    /**
     * drawerRow gives the row's position by name; getView with no view to reuse builds a fresh row
     * for that position, and clicking it runs the row's action; idle then lets the work the click
     * posted finish.
     */
    private void tapDrawerRow(String name) {
        drawer().getAdapter().getView(drawerRow(drawer(), name), null, drawer()).performClick();
        idle();
    }

    /**
     * Runs only the tasks that are already due on the main looper; it does not wait for network
     * answers, which is what StubServer.await is for.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Waits until some showing dialog holds the view, then returns the last such dialog in the
     * order dialogs were shown, so a newer dialog wins over an older one still open; the resource
     * name only labels the wait.
     */
    private Dialog shownWith(int id) {
        StubServer.await("a dialog holding " + activity.getResources().getResourceEntryName(id),
                () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(id) != null));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null).reduce((a, b) -> b).get();
    }

    /**
     * The app shares and mails through a chooser, so the next started activity is the chooser and
     * the real intent is its EXTRA_INTENT; each call takes the next started activity, so calls
     * match starts in order.
     */
    private static Intent chosen() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Opens a post by slug the way the app does, waits until the post dialog has its save option,
     * and checks its title before handing the dialog back.
     */
    private Dialog openPost(String slug, String title) {
        base().spawnPostDialog(slug, null);
        StubServer.await("the post", () -> ShadowDialog.getLatestDialog().findViewById(R.id.save_article_option) != null);
        Dialog post = ShadowDialog.getLatestDialog();
        assertEquals(title, text(post.getWindow().getDecorView(), R.id.text_post_view_title));
        return post;
    }

    @Test
    public void savedArticlesAreListedSharedOpenedAndRemoved() {
        Dialog post = openPost("deep-sea-vents-host-new-microbes-2026-10", "Deep-Sea Vents Host Microbes Never Seen Before");
        // Saving comes before dismissing, so the saved-articles page opened next has one entry.
        post.findViewById(R.id.save_article_option).performClick();
        post.dismiss();

        tapDrawerRow("Saved Articles");
        assertEquals("SAVED ARTICLES", text(activity.findViewById(R.id.app_main_toolbar), R.id.toolbar_vertical_text));
        RecyclerView saved = (RecyclerView) activity.findViewById(R.id.favorites_item_list);
        // With one saved post the list holds one item and the empty-state text is hidden.
        assertEquals(1, saved.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_saved_articles_present_text).getVisibility());
        // Sharing builds one numbered entry per saved post, "1.) <title>: <web link>" followed by
        // a blank line.
        activity.findViewById(R.id.share_saved_articles_option).performClick();
        assertEquals("1.) Deep-Sea Vents Host Microbes Never Seen Before: http://127.0.0.1:18080/web/deep-sea-vents-host-new-microbes-2026-10\n\n",
                chosen().getStringExtra(Intent.EXTRA_TEXT));

        // opened from the list, unsaving closes the post and empties the list
        cell(saved, 0).performClick();
        // The post opened from the list is found by its save option and carries the saved-articles
        // title in its own toolbar.
        Dialog again = shownWith(R.id.save_article_option);
        assertEquals("SAVED ARTICLES", text(again.findViewById(R.id.post_toolbar), R.id.toolbar_vertical_text));
        again.findViewById(R.id.save_article_option).performClick();
        // Unsaving closes the post and refreshes the list through posted work, so the looper has
        // to run before the checks.
        idle();
        assertFalse(again.isShowing());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.favorites_item_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_saved_articles_present_text).getVisibility());
    }

    @Test
    public void aSavedArticleSurvivesARestartWithItsImagesLinksAndSlides() {
        Dialog post = openPost("harbour-food-festival-twelve-dishes-2026-10", "Twelve Dishes to Try at the Harbour Food Festival");
        post.findViewById(R.id.save_article_option).performClick();
        post.dismiss();
        // The first activity is taken through pause, stop and destroy so the next one starts as
        // after a restart.
        controller.pause().stop().destroy();
        // The in-memory list is emptied, so the count checked below can only come back from what
        // was stored.
        SavedArticlesLayout.favoritesList.clear();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // its start's requests end here, not in the next test
        StubServer.await("the drawer", () -> drawer().getAdapter() != null);
        assertEquals(1, SavedArticlesLayout.favoritesList.size());
        com.calsato.post.model.PostItem kept = SavedArticlesLayout.favoritesList.iterator().next();
        // The kept post still has its full image address, short link and all 12 slides, and slide
        // 1's title, caption and medium image match the post that was saved.
        assertEquals("http://127.0.0.1:18080/img/harbour-food-festival-twelve-dishes-2026-10_original.png", kept.getImageOriginal());
        assertTrue(kept.getShortLink().startsWith("http://127.0.0.1:18080/web/s/"));
        assertEquals(12, kept.getSlideItems().size());
        assertEquals("Crab Fritters", kept.getSlideItems().get(1).getTitle());
        assertEquals("Fritters cooling on the rack.", kept.getSlideItems().get(1).getCaption());
        assertTrue(kept.getSlideItems().get(1).getImageMediumSrc().endsWith("_medium.png"));
    }

    @Test
    public void searchRunsPagesOnAndCloses() {
        activity.findViewById(R.id.search_icon).performClick();
        idle();
        assertEquals("SEARCH", text(activity.findViewById(R.id.app_main_toolbar), R.id.toolbar_vertical_text));
        EditText field = (EditText) activity.findViewById(R.id.search_edit_field);
        // Searching with an empty field only shows a toast and sends nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("Type something to search for.", ShadowToast.getTextOfLatestToast());

        field.setText("the");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.search_results_list);
        StubServer.await("the results", () -> results.getAdapter() != null);
        assertEquals("Results for 'the'", text(activity.findViewById(R.id.primary_search_view), R.id.search_results_text));
        // The first page of results for "the" holds 25 posts; the expander adds a next page, which
        // brings the list to 29.
        assertEquals(25, results.getAdapter().getItemCount());
        activity.findViewById(R.id.search_expander_button).performClick();
        StubServer.await("more results", () -> results.getAdapter().getItemCount() > 25);
        assertEquals(29, results.getAdapter().getItemCount());

        // Closing the search hides the secondary container and leaves the landing pager in place.
        activity.findViewById(R.id.search_close_option).performClick();
        idle();
        assertFalse(base().isDisplayingSearchScreen());
        assertEquals(View.GONE, activity.findViewById(R.id.secondary_screen_container).getVisibility());
        assertNotNull(activity.findViewById(R.id.landing_page_pager));
    }

    @Test
    public void aSearchWithNoResultSaysSoAndOffersTheFieldAgain() {
        activity.findViewById(R.id.search_icon).performClick();
        idle();
        EditText field = (EditText) activity.findViewById(R.id.search_edit_field);
        field.setText("zebra crossing");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The spinner turning GONE marks the end of the request, since a search with no results
        // changes nothing else that could be waited on.
        StubServer.await("the answer", () -> activity.findViewById(R.id.search_progress_spinner).getVisibility() == View.GONE);
        assertEquals("No results for zebra crossing", ShadowToast.getTextOfLatestToast());
        // With no results the field stays on screen and the results list is hidden.
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_results_list).getVisibility());

        // the more button shown with it finds nothing more, and the search stays open
        View more = activity.findViewById(R.id.search_expander_button);
        more.performClick();
        // The more button becoming visible again marks the end of the second request.
        StubServer.await("the next page", () -> more.getVisibility() == View.VISIBLE);
        assertTrue(base().isDisplayingSearchScreen());
        assertEquals(View.VISIBLE, field.getVisibility());
    }

    @Test
    public void aSearchForTextWithAnAmpersandAHashAndAPercentSignSendsAllOfIt() throws Exception {
        // A copy-on-write list, because the server's handler thread adds to it while the test
        // thread reads it.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Every request goes to this handler until the handle is closed at the end of the try
        // block.
        try (AutoCloseable front = StubServer.replaceWith(ex -> {
            // The raw query keeps its percent escapes, so splitting on "&" only separates
            // parameters; String.valueOf turns a missing query into "null", which holds no search
            // part, rather than failing.
            for (String part : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                if (part.startsWith("search=")) {
                    // substring(7) drops "search=", which is seven characters, and URLDecoder
                    // turns the escapes and any "+" back into the text that was sent.
                    asked.add(URLDecoder.decode(part.substring(7), "UTF-8"));
                }
            }
            // An empty entries list is a complete answer, so the app has nothing further to
            // request.
            byte[] body = "{\"entries\":[]}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        })) {
            activity.findViewById(R.id.search_icon).performClick();
            idle();
            EditText field = (EditText) activity.findViewById(R.id.search_edit_field);
            field.setText("fish & chips #1 100%");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            StubServer.await("the answer", () -> !asked.isEmpty());
            // Exactly one search carried the whole text: an unescaped "&" would have split it into
            // two parameters, a "#" would have started a fragment, and a "%" would have begun an
            // escape.
            assertEquals(Arrays.asList("fish & chips #1 100%"), asked);
        }
    }

    /**
     * Finds the dialog holding the special-events list, checks its toolbar title and waits until
     * the list has an adapter, meaning its first posts have arrived.
     */
    private RecyclerView specialList(String title) {
        Dialog page = shownWith(R.id.special_events_post_list);
        assertEquals(title, text(page.findViewById(R.id.special_events_personal_toolbar), R.id.toolbar_vertical_text));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.special_events_post_list);
        StubServer.await("the event posts", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void theSpecialEventPageListsItsPostsLoadsMoreAndFallsBackOffline() {
        tapDrawerRow("Space Week");
        RecyclerView list = specialList("SPACE WEEK");
        // The event's first page holds 4 posts; the first uses the lead cell's headline view.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Space Telescope Spots a Comet Fragment Tumbling Past Jupiter", text(cell(list, 0), R.id.main_tout_river_cell_headline));

        // Load more appends the next page after the first 4, and the fifth post is shown in a cell
        // with the secondary headline view.
        View more = ShadowDialog.getLatestDialog().findViewById(R.id.load_more_special_events_button);
        more.performClick();
        StubServer.await("more event posts", () -> list.getAdapter().getItemCount() > 4);
        assertEquals("A Weekend Away From the Streetlights", text(cell(list, 4), R.id.river_cell_secondary_headline));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network makes the app treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, load more sends no request and only shows the offline toast.
        more.performClick();
        idle();
        assertEquals("App is offline", ShadowToast.getTextOfLatestToast());
        // The drawer icon in the page's toolbar closes the event page so the toolbar's video icon
        // can be reached.
        ShadowDialog.getLatestDialog().findViewById(R.id.drawer_icon_frame).performClick();
        idle();

        // the toolbar's video page, offline: the last posts kept
        activity.findViewById(R.id.video_vertical_icon).performClick();
        RecyclerView videos = specialList("VIDEOS");
        // Opened offline, the video page warns about offline mode yet still lists posts from what
        // it kept earlier.
        assertEquals("Offline mode", ShadowToast.getTextOfLatestToast());
        assertTrue(videos.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aFailedLoadMoreOnTheSpecialEventPageSaysSoAndKeepsTheLastPosts() {
        tapDrawerRow("Space Week");
        RecyclerView list = specialList("SPACE WEEK");
        // A static field, so post requests from here on go to a local address where StubServer
        // does not listen; this test does not set it back.
        CalsatoApplication.URLManager.POST_URL = "http://127.0.0.1:9/api/posts";
        View spinner = ShadowDialog.getLatestDialog().findViewById(R.id.special_events_post_loading_spinner);
        ShadowDialog.getLatestDialog().findViewById(R.id.load_more_special_events_button).performClick();
        // The spinner turning GONE marks the end of the failed requests.
        StubServer.await("the failed requests", () -> spinner.getVisibility() == View.GONE);
        assertEquals("Could not fetch additional posts...", ShadowToast.getTextOfLatestToast());
        // After the failure the list and the cached result still hold the same 4 posts.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(4, SpecialEventsView.obtainCachedResult().size());
    }

    @Test
    public void theVideoIconOpensTheVideoPage() {
        activity.findViewById(R.id.video_vertical_icon).performClick();
        RecyclerView videos = specialList("VIDEOS");
        // The video page holds one post.
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("Video: A Tour of the Orbit Lab's New Clean Room", text(cell(videos, 0), R.id.main_tout_river_cell_headline));
    }

    /**
     * Opens settings from the drawer and returns the dialog holding the general list.
     */
    private Dialog openSettings() {
        tapDrawerRow("Settings");
        return shownWith(R.id.general_settings_list);
    }

    /**
     * Rows are read as cells of one of the settings dialog's three lists: general, download or
     * about.
     */
    private static View settingsRow(Dialog settings, int list, int position) {
        return cell((RecyclerView) settings.findViewById(list), position);
    }

    @Test
    public void settingsRowsChangeNightModeFontSizePushPageSizeAndWifiImages() {
        Dialog settings = openSettings();
        // The version text shows the version name followed by its code in brackets.
        assertEquals("Version: 2.7.0 (301807295)", text(settings.getWindow().getDecorView(), R.id.version_info_text));
        // General row 0 is night mode; its checkbox stores the value as the string "true".
        settingsRow(settings, R.id.general_settings_list, 0).findViewById(R.id.settings_option_checkbox).performClick();
        assertEquals("true", SettingsListAdapter.getSettingsValue("Night Mode"));

        // General row 1 is font size, showing its current value; clicking opens a list of sizes,
        // and choosing item 2 stores "Large" and updates the row's text in place.
        View fontSize = settingsRow(settings, R.id.general_settings_list, 1);
        assertEquals("Regular", text(fontSize, R.id.settings_current_value_text));
        fontSize.performClick();
        ListView sizes = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        sizes.performItemClick(null, 2, 2);
        assertEquals("Large", SettingsListAdapter.getSettingsValue("Font Size"));
        assertEquals("Large", text(fontSize, R.id.settings_current_value_text));

        // General rows 2 and 3 toggle push notifications and their sound; push starts on, and each
        // click turns the matching setting of the push manager off.
        CheckBox notifications = (CheckBox) settingsRow(settings, R.id.general_settings_list, 2).findViewById(R.id.settings_option_checkbox);
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(UAirship.shared().getPushManager().isPushEnabled());
        settingsRow(settings, R.id.general_settings_list, 3).findViewById(R.id.settings_option_checkbox).performClick();
        assertFalse(UAirship.shared().getPushManager().isSoundEnabled());

        // Download row 0 opens a list of section sizes, where item 0 stores "5"; row 1 toggles
        // loading images over wifi only.
        settingsRow(settings, R.id.download_settings_list, 0).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("5", SettingsListAdapter.getSettingsValue("Articles Per Section"));
        settingsRow(settings, R.id.download_settings_list, 1).findViewById(R.id.settings_option_checkbox).performClick();
        assertEquals("true", SettingsListAdapter.getSettingsValue("Download images over Wifi Only"));

        // The drawer icon in the settings toolbar closes settings and shows a toast.
        settings.findViewById(R.id.drawer_icon_frame).performClick();
        idle();
        assertFalse(settings.isShowing());
        assertEquals("Settings closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSettingsRowsViewUsedAgainForAnotherRowShowsAndDoesOnlyThatRow() {
        Dialog settings = openSettings();
        RecyclerView general = (RecyclerView) settings.findViewById(R.id.general_settings_list);
        // the night mode row's view, used again for notifications, leaves night mode off
        general.getAdapter().bindViewHolder(general.getChildViewHolder(settingsRow(settings, R.id.general_settings_list, 0)), 2);
        assertEquals("", SettingsListAdapter.getSettingsValue("Night Mode"));

        // the font size row's view, used again for the notification sound, is a toggle row
        View row = settingsRow(settings, R.id.general_settings_list, 1);
        // Bound to position 3, the old font-size view becomes a toggle row: checkbox shown, value
        // text hidden.
        general.getAdapter().bindViewHolder(general.getChildViewHolder(row), 3);
        assertEquals(View.VISIBLE, row.findViewById(R.id.settings_option_checkbox).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.settings_current_value_text).getVisibility());
        // Clicking the rebound row opens no size list, so the latest dialog stays the same object.
        Dialog shown = ShadowDialog.getLatestDialog();
        row.performClick();
        assertTrue(shown == ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsRowsMailShareRateAndShowTheFinePrint() {
        Dialog settings = openSettings();
        // General rows 4 and 5 each start a chooser over a mail intent whose address is the data's
        // scheme-specific part; the subscription mail also copies the support address.
        settingsRow(settings, R.id.general_settings_list, 4).performClick();
        Intent feedback = chosen();
        assertEquals("support@calsato.example", feedback.getData().getSchemeSpecificPart());
        settingsRow(settings, R.id.general_settings_list, 5).performClick();
        Intent subscription = chosen();
        assertEquals("subscriptions@calsato.example", subscription.getData().getSchemeSpecificPart());
        assertEquals("support@calsato.example", subscription.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        // General row 6 shares a text that begins with the app's download line.
        settingsRow(settings, R.id.general_settings_list, 6).performClick();
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).startsWith("Download Daily Reader"));

        // General row 7 opens a rating dialog with a 3-item list; its button opens the store page
        // for this package and closes the dialog.
        settingsRow(settings, R.id.general_settings_list, 7).performClick();
        Dialog rate = shownWith(R.id.new_features_list);
        assertEquals(3, ((ListView) rate.findViewById(R.id.new_features_list)).getAdapter().getCount());
        rate.findViewById(R.id.rate_app_dialog_button).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());

        // About row 0 loads the fine print in the web view of the central dialog.
        settingsRow(settings, R.id.about_settings_list, 0).performClick();
        WebView page = (WebView) base().getCentralDialog().findViewById(R.id.external_dialog_webview);
        assertEquals("http://127.0.0.1:18080/web/legal-fine-print", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void nightModeFromTheToolbarRecoloursTheOpenList() {
        RecyclerView list = list(page(activity, "home"));
        // In day mode the second cell's secondary headline is black; the toolbar's night-mode icon
        // turns it white and back to black in the list already on screen, without reopening the
        // list.
        assertEquals(Color.BLACK, ((TextView) cell(list, 1).findViewById(R.id.river_cell_secondary_headline)).getCurrentTextColor());

        activity.findViewById(R.id.nightmode_icon).performClick();
        idle();
        assertEquals("true", SettingsListAdapter.getSettingsValue("Night Mode"));
        assertEquals(Color.WHITE, ((TextView) cell(list, 1).findViewById(R.id.river_cell_secondary_headline)).getCurrentTextColor());
        activity.findViewById(R.id.nightmode_icon).performClick();
        idle();
        assertEquals(Color.BLACK, ((TextView) cell(list, 1).findViewById(R.id.river_cell_secondary_headline)).getCurrentTextColor());
    }

    @Test
    public void aNotificationOpenStartsTheAppOnItsPost() {
        // An opened-push intent whose "name" extra is a slug makes the receiver start the app with
        // that slug behind the app's own scheme.
        Intent push = new Intent("com.urbanairship.push.OPENED").putExtra("name", "rowing-club-wins-river-cup-2026-11");
        new UAIntentReceiver().onReceive(activity, push);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("calsato://rowing-club-wins-river-cup-2026-11", open.getDataString());

        // The started intent is handed to the running activity; the wait also requires a non-empty
        // title, because the post dialog can be on screen before its title is filled.
        controller.newIntent(open);
        StubServer.await("the post", () -> ShadowDialog.getLatestDialog().findViewById(R.id.text_post_view_title) != null
                && !text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_post_view_title).isEmpty());
        assertEquals("Local Rowing Club Wins the River Cup",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_post_view_title));
    }

    /** The app's Google Analytics tracker, as AnalyticsManager.init builds it, with its tracker open to the test. */
    private static class Probe extends GAEasyTracker {
        Probe(Context context) {
            super(context);
            // The page-view handler is added under "pageViewed" so page views reach the tracker.
            addHandler("pageViewed", new PageViewHandler());
        }

        /**
         * Hands out the protected tracker so tests can read the fields the last hit set.
         */
        Tracker tracker() {
            return m_tracker;
        }
    }

    @Test
    public void screensReportTheirViewsToAnalytics() {
        // A new tracking manager holding only the probe is put on the AnalyticsManager singleton,
        // and it stays there after this test.
        Probe probe = new Probe(activity);
        TrackingManager tracking = new TrackingManager();
        tracking.addTracker(GAEasyTracker.ID, probe);
        AnalyticsManager.getInstance().setTrackingManager(tracking);

        tapDrawerRow("Saved Articles");
        // "&cd" holds the screen name of the last page view: "Favorites" for saved articles,
        // "Settings" for settings.
        assertEquals("Favorites", probe.tracker().get("&cd"));
        openSettings();
        assertEquals("Settings", probe.tracker().get("&cd"));
        // A view intent carrying a site link is reported as "Deeplink: " followed by the link's
        // slug.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dailyreader.example/state-budget-talks-stall-2026-10")));
        assertEquals("Deeplink: state-budget-talks-stall-2026-10", probe.tracker().get("&cd"));
    }

    @Test
    public void viewsTrackedBeforeATrackerIsAddedReachItInTheirOrderBeforeTheNextView() {
        // The manager starts with no tracker, so the two views that follow are tracked while
        // nothing can receive them.
        TrackingManager tracking = new TrackingManager();
        AnalyticsManager.getInstance().setTrackingManager(tracking);
        tapDrawerRow("Saved Articles");
        openSettings();
        List<String> seen = new ArrayList<>();
        // The tracker added later is handed the two views first, in the order they happened; the
        // cast expects every track to be a PageViewTrack.
        tracking.addTracker("order", new ITracker() {
            @Override
            public void track(ITrack track) {
                seen.add(((PageViewTrack) track).section);
            }

            @Override
            public void setActivityState(Activity tracked, ActivityLifeCycleState state) {
            }
        });
        // The deep link is the third view, and the list shows it arrives after the two held back.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dailyreader.example/state-budget-talks-stall-2026-10")));
        assertEquals(Arrays.asList("Favorites", "Settings", "Deeplink: state-budget-talks-stall-2026-10"), seen);
    }

    @Test
    public void backClosesTheBrowserThenSearchThenSavedArticlesThenLeaves() {
        base().spawnBrowserDialog("http://127.0.0.1:18080/web/partner", false);
        Dialog browser = base().getCentralDialog();
        // a site link inside the browser opens the post
        WebView web = (WebView) browser.findViewById(R.id.external_dialog_webview);
        // The web view's client is driven directly with a site link, which closes the browser and
        // opens that post instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.dailyreader.example/council-votes-on-bike-lanes-2026-11");
        assertFalse(browser.isShowing());
        // The post is closed so it does not sit over the back steps that follow.
        shownWith(R.id.save_article_option).dismiss();

        base().spawnBrowserDialog("http://127.0.0.1:18080/web/partner", false);
        // With a browser open, back closes it and clears the central dialog.
        activity.onBackPressed();
        idle();
        assertNull(base().getCentralDialog());

        activity.findViewById(R.id.search_icon).performClick();
        idle();
        // Next, back closes the search screen.
        activity.onBackPressed();
        idle();
        assertFalse(base().isDisplayingSearchScreen());

        tapDrawerRow("Saved Articles");
        // On saved articles, back leaves the page without finishing the activity; only the
        // following back finishes it.
        activity.onBackPressed();
        idle();
        assertFalse(base().isDisplayingFavoritesScreen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBrowserOpenedOverAnotherKeepsItsPageAndBackClosesIt() {
        base().spawnBrowserDialog("http://127.0.0.1:18080/web/partner", false);
        // A second browser opened while one is up becomes the central dialog, showing the second
        // page.
        base().spawnBrowserDialog("http://127.0.0.1:18080/web/legal-fine-print", false);
        idle();
        Dialog browser = base().getCentralDialog();
        assertNotNull(browser);
        WebView web = (WebView) browser.findViewById(R.id.external_dialog_webview);
        assertEquals("http://127.0.0.1:18080/web/legal-fine-print", shadowOf(web).getLastLoadedUrl());
        // A single back closes that browser and leaves the activity running.
        activity.onBackPressed();
        idle();
        assertFalse(browser.isShowing());
        assertFalse(activity.isFinishing());
    }
}
