/*
 * Drives the app's search, settings screen and menu actions through Robolectric against
 * StubServer, using Screens to start MainActivity and to wait on conditions while the main clock
 * moves on. Each test starts from setUp, which starts the server and resets static fields of
 * SearchManager, SearchFragment and AdManager. The test then starts the activity and acts through
 * menu items, row clicks, keyboard actions and back presses. Private helpers at the end open and
 * send searches, read result rows, highlighted spans, checkboxes and dialog choices, and check the
 * intents that share and feedback start. Results are read from the action bar, view texts,
 * m_navigator's length, toasts, shared preferences, scheduled alarms and started intents.
 */
package com.ixnovan.app;

import static com.ixnovan.app.Screens.alarm;
import static com.ixnovan.app.Screens.alarmOrNull;
import static com.ixnovan.app.Screens.await;
import static com.ixnovan.app.Screens.first;
import static com.ixnovan.app.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsato.post.model.FontSize;
import com.ixnovan.app.ads.AdManager;
import com.ixnovan.app.search.SearchManager;
import com.ixnovan.app.search.ui.SearchFragment;
import com.ixnovan.app.services.notifications.NotificationStartReceiver;
import com.ixnovan.app.ui.common.UIPagedVList;
import com.ixnovan.app.ui.post.entry.PostEntryPagerFragment;
import com.ixnovan.app.ui.post.entry.UIPostEntry;
import com.ixnovan.app.ui.post.list.PostListPagerAdapter;
import com.jalsator.utils.AppUtil;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import testsupport.StubServer;

/** The ixnovan app's search, settings screen and menu actions, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsMenuTest {

    /**
     * Runs before every test, so each one begins with a running server and with search and ads in
     * their closed, empty state.
     */
    @Before
    public void setUp() throws Exception {
        // The server is started before any activity exists, so requests made while the app starts
        // find it running.
        StubServer.start();
        // search and the ads page keep static state, which outlives each test's app
        ReflectionHelpers.setStaticField(SearchManager.class, "s_open", false);
        // Clearing the stored results means no earlier test's rows can appear before this test's
        // query is answered.
        ReflectionHelpers.setStaticField(SearchManager.class, "s_results", null);
        // The follow count starts at zero, which the back-from-a-post behaviour checked in
        // backBringsResultsBackOnlyFromAPostFollowedOutOfThem depends on.
        ReflectionHelpers.setStaticField(SearchManager.class, "s_followCount", 0);
        // With instance cleared, the next search builds its fragment in this test's activity
        // rather than reusing one tied to an earlier activity.
        ReflectionHelpers.setStaticField(SearchFragment.class, "instance", null);
        // adsPageOpensAndBackOnlyClosesIt expects the ads page to be closed before its menu click.
        ReflectionHelpers.setStaticField(AdManager.class, "s_shown", false);
    }

    // ------------------------------------------------------------------ search

    @Test
    public void searchShowsHighlightedHitsOpensOneAndBackBringsThemBack() {
        // start returns only once m_navigator holds one entry with a view, so the menu and action
        // bar are ready.
        MainActivity a = start();
        // search returns once the spinner is gone, so the rows can be read straight away.
        search(a, "cyber");
        // While results show, the title is empty and the up arrow is off: masking with
        // DISPLAY_HOME_AS_UP gives 0 only when that flag is cleared.
        assertEquals("", a.getSupportActionBar().getTitle());
        assertEquals(0, a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals("Results for \"cyber\"", text(a, R.id.secondary_search_field));
        // row waits until the list has laid out more than i children, here at least one.
        View row = row(a, 0);
        assertEquals("City Cyber Drill Puts the Power Grid Through a Mock Blackout", text(row, R.id.search_result_headline_text));
        // highlighted takes the text under the first background span, so the headline keeps its
        // own capital letter while the snippet's match is lower case.
        assertEquals("Cyber", highlighted(row, R.id.search_result_headline_text));
        assertEquals("cyber", highlighted(row, R.id.search_result_snippet_text));
        assertEquals("MARA QUILLFEATHER , JORY PENHALLOW", text(row, R.id.search_result_author_text));
        assertEquals("November 02, 2026, 04:40 PM", text(row, R.id.search_result_time_text));
        // The thumbnail loads after the row is shown, so it is awaited rather than asserted.
        await("the thumbnail", () -> ((ImageView) row.findViewById(R.id.search_result_image)).getDrawable() != null);

        // Opening the second hit (index 1) pushes a post pager onto m_navigator and closes search.
        row(a, 1).performClick();
        await("the post", () -> a.m_navigator.length() == 2);
        assertFalse(SearchManager.isSearchOpen());
        assertEquals("Search", a.getSupportActionBar().getTitle());
        PostEntryPagerFragment pager = (PostEntryPagerFragment) a.m_navigator.get(1);
        ViewPager posts = (ViewPager) pager.getView();
        // The post pager opens at item 1, the same index as the row clicked.
        assertEquals(1, posts.getCurrentItem());

        // The first back press leaves the post and brings back both rows and the query header.
        a.onBackPressed();
        await("the results again", () -> rows(a) == 2);
        assertEquals("Results for \"cyber\"", text(a, R.id.secondary_search_field));
        assertTrue(SearchManager.isSearchOpen());
        assertEquals(1, a.m_navigator.length());
        // the search screen lies over the section pager, not under it
        View screen = SearchManager.getSearchView().getView();
        // The last child of a ViewGroup is drawn on top, so the search view must be added after
        // the section pager.
        ViewGroup holder = (ViewGroup) screen.getParent();
        assertSame(screen, holder.getChildAt(holder.getChildCount() - 1));

        // The second back press closes search, restoring the Home title and the up flag.
        a.onBackPressed();
        await("search to close", () -> a.findViewById(R.id.search_result_list) == null);
        assertEquals("Home", a.getSupportActionBar().getTitle());
        assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(1, a.m_navigator.length());
    }

    @Test
    public void searchAsksTheStandInAndRecordsTheTermWhenAllowed() throws Exception {
        // the stand-in behind a server on its port that notes each request
        List<String> asked = new CopyOnWriteArrayList<>();
        // behind puts a recording server in front of the stub for the try block; closing the
        // resource removes it even when an assertion fails.
        try (AutoCloseable front = StubServer.behind(ex -> asked.add(ex.getRequestURI().toString()))) {
            MainActivity a = start();
            // Waits until start-up has turned AppUtil.RECORD_SEARCH off, so the first search sends
            // no record request and the assignment below comes after that change.
            await("the remote config", () -> !AppUtil.RECORD_SEARCH);
            search(a, "cyber");
            // The search request asks for page 1 with 50 results per page.
            assertTrue(asked.contains("/api/posts/search/query?search=cyber&page=1&num_per_page=50"));
            // The whole list's string is checked, so no request at all may contain the record
            // path.
            assertFalse(asked.toString().contains("/record"));

            // Setting the static flag directly turns recording on for the next search only from
            // now.
            AppUtil.RECORD_SEARCH = true;
            a.onBackPressed();
            await("search to close", () -> a.findViewById(R.id.search_result_list) == null);
            search(a, "grid");
            // The record request can arrive after the results, so it is awaited rather than
            // checked at once.
            await("the record", () -> asked.stream().anyMatch(u -> u.startsWith("/record?term=grid&platform=Android")));
        }
    }

    @Test
    public void anEmptyFieldAndASearchWithNoResultsShowTheirMessages() {
        MainActivity a = start();
        // A query of spaces trims to empty: search skips its wait, and the app only shows a toast
        // and never shows the spinner.
        search(a, "   ");
        assertEquals(a.getString(R.string.search_not_populated), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.search_spinner).getVisibility());

        // For a query with no hits the header switches to the "No Results for" form and the toast
        // is the try-again text with the query appended.
        search(a, "zzqx");
        await("the answer", () -> "No Results for \"zzqx\"".equals(text(a, R.id.secondary_search_field)));
        await("the message", () -> (a.getString(R.string.search_error_try_again) + "zzqx").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(a));
        // The input field stays visible so another query can be typed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.primary_search_field).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.search_spinner).getVisibility());
    }

    @Test
    public void anAnswerComingAfterTheSearchScreenClosedStillShowsItsMessage() throws Exception {
        MainActivity a = start();
        // searchAndClose presses back before the answer arrives; the no-results toast still
        // appears afterwards.
        searchAndClose(a, "zzqx");
        await("the message", () -> (a.getString(R.string.search_error_try_again) + "zzqx").equals(ShadowToast.getTextOfLatestToast()));

        // a request that fails once the screen has closed, its callback off the main thread
        CountDownLatch closed = new CountDownLatch(1);
        // replaceWith swaps the server's handler for this block; each exchange is held on the
        // latch and then closed, so the app's request fails only after the test releases it.
        try (AutoCloseable down = StubServer.replaceWith(ex -> {
            StubServer.until(closed).handle(ex);
            ex.close();
        })) {
            // The cyber search is sent and the screen closed while the request is still held.
            searchAndClose(a, "cyber");
            await("search to close", () -> a.findViewById(R.id.search_result_list) == null);
            // The latch is released only after the list has gone, so the failure is handled with
            // no search screen open.
            closed.countDown();
            // For a failed request the toast is the bare try-again text, without the query
            // appended.
            await("the failure message", () -> a.getString(R.string.search_error_try_again).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void backBringsResultsBackOnlyFromAPostFollowedOutOfThem() {
        MainActivity a = start();
        // a navigation before searching does not count against the result followed later
        shadowOf(a).clickMenuItem(R.id.settingsBtn);
        // Opening settings pushes a second entry; back returns to one before the search begins.
        await("settings", () -> a.m_navigator.length() == 2);
        a.onBackPressed();
        await("home", () -> a.m_navigator.length() == 1);
        search(a, "cyber");
        await("the results", () -> rows(a) == 2);
        // Following a hit out of the results is what lets back return to them.
        row(a, 0).performClick();
        await("the post", () -> a.m_navigator.length() == 2);
        a.onBackPressed();
        await("the results again", () -> rows(a) == 2);

        // results closed with the close button stay closed after the next screen
        a.onOptionsItemSelected(new RoboMenuItem(R.id.search_close_button));
        await("search to close", () -> a.findViewById(R.id.search_result_list) == null);
        shadowOf(a).clickMenuItem(R.id.settingsBtn);
        await("settings", () -> a.m_navigator.length() == 2);
        a.onBackPressed();
        await("home", () -> a.m_navigator.length() == 1);
        // After the close button and a later settings round trip, search stays closed and back
        // does not bring the list back.
        assertFalse(SearchManager.isSearchOpen());
        assertNull(a.findViewById(R.id.search_result_list));
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void settingsRowsSwitchNotificationsSoundImagesAndWifiOnlyAndKeepThem() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.settingsBtn);
        // Both the second navigator entry and the version text are awaited, since the fragment's
        // views appear after it is pushed.
        await("settings", () -> a.m_navigator.length() == 2 && a.findViewById(R.id.versionTxt) != null);
        assertEquals("Settings", a.getSupportActionBar().getTitle());
        assertEquals("version: 1.0", text(a, R.id.versionTxt));
        PushManager push = UAirship.shared().getPushManager();
        // Defaults: notifications and image download on, sound and Wi-Fi-only off.
        assertTrue(box(a, R.id.notificationsToggle) && box(a, R.id.downloadImagesToggle));
        assertFalse(box(a, R.id.notificationsSoundToggle) || box(a, R.id.downloadWifiOnlyToggle));

        // Clicking the row, not the checkbox, flips it; turning notifications off disables push,
        // stores "off" under Notifications and removes the NotificationStartReceiver alarm.
        a.findViewById(R.id.notifications).performClick();
        assertFalse(box(a, R.id.notificationsToggle));
        assertFalse(push.isPushEnabled());
        assertEquals("off", PreferenceManager.getDefaultSharedPreferences(a).getString("Notifications", null));
        assertNull(alarmOrNull(NotificationStartReceiver.class));
        a.findViewById(R.id.notification_sound).performClick();
        // Sound cannot be switched on while notifications are off, so the box stays unchecked.
        assertFalse("no sound without notifications", box(a, R.id.notificationsSoundToggle));

        a.findViewById(R.id.notifications).performClick();
        // Idling the main looper runs posted work, so push and the alarm are set before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(push.isPushEnabled());
        // alarm also asserts the alarm uses RTC; it repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(NotificationStartReceiver.class).getIntervalMs());
        a.findViewById(R.id.notification_sound).performClick();
        assertTrue(box(a, R.id.notificationsSoundToggle));
        // Turning sound on enables vibration as well.
        assertTrue(push.isSoundEnabled() && push.isVibrateEnabled());
        // These clicks turn image download off and Wi-Fi-only on, which the reopened screen must
        // show.
        a.findViewById(R.id.downloadImages).performClick();
        a.findViewById(R.id.downloadWifiOnly).performClick();

        // a new settings screen shows what was stored
        a.onBackPressed();
        await("home", () -> a.m_navigator.length() == 1);
        shadowOf(a).clickMenuItem(R.id.settingsBtn);
        await("settings", () -> a.m_navigator.length() == 2 && a.findViewById(R.id.versionTxt) != null);
        assertTrue(box(a, R.id.notificationsToggle) && box(a, R.id.notificationsSoundToggle));
        assertFalse(box(a, R.id.downloadImagesToggle));
        assertTrue(box(a, R.id.downloadWifiOnlyToggle));
        // Reading through getSettingFromDB with a new SettingsStorage shows Wi-Fi-only was written
        // to storage, not only to memory.
        assertTrue(new SettingsStorage(a).getSettingFromDB("DownloadImagesWifi"));
    }

    @Test
    public void fontSizeAndArticleCountAreKeptAcrossARestartAndUsed() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.settingsBtn);
        await("settings", () -> a.findViewById(R.id.fontSizeBtn) != null);
        a.findViewById(R.id.fontSizeBtn).performClick();
        // pick clicks the dialog choice whose label equals the text given.
        pick("Large");
        a.findViewById(R.id.articlesPerSectionBtn).performClick();
        pick("10");
        // Finishing the activity, rerunning the application's onCreate and starting again act as a
        // fresh launch in the same process.
        a.finish();

        // a new start of the app reads them back; the section list and the post page use them
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        MainActivity b = start();
        // The Home list is reached through the section pager's adapter, its selected page and that
        // page's posts view.
        UIPagedVList list = (UIPagedVList) ((PostListPagerAdapter) ((ViewPager) b.m_navigator.get(0).getView()).getAdapter())
                .getSelectedItem().getView().findViewById(R.id.posts);
        // At least two children are awaited because the click below uses child 1.
        await("the Home list", () -> list.getWrappedAdapter() != null && list.getChildCount() > 1);
        // The wrapped adapter's count equals the 10 articles per section chosen before the
        // restart.
        assertEquals(10, list.getWrappedAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        await("the post page", () -> b.m_navigator.length() == 2 && first(b.m_navigator.get(1).getView(), UIPostEntry.class) != null);
        // The font size the post view uses is read from its m_fontSize field and must be the Large
        // choice.
        assertEquals(FontSize.LARGE, ReflectionHelpers.getField(first(b.m_navigator.get(1).getView(), UIPostEntry.class), "m_fontSize"));
    }

    @Test
    public void settingsMadeBeforeAnyPostListAreStored() {
        // the settings storage may be the first to open the app's database
        Context app = RuntimeEnvironment.getApplication();
        // Each call uses a new SettingsStorage, so values come from storage and not from one
        // instance's memory.
        new SettingsStorage(app).putSetting("DownloadImagesWifi", true);
        assertTrue(new SettingsStorage(app).getSettingFromDB("DownloadImagesWifi"));
        assertTrue(new SettingsStorage(app).getSetting("DownloadImagesWifi"));
        // Notifications reads true although it was never put, so an unset setting reads as on.
        assertTrue(new SettingsStorage(app).getSettingFromDB("Notifications"));
    }

    @Test
    public void settingsRowsShareMailRateAndOpenTheLegalPage() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.settingsBtn);
        await("settings", () -> a.findViewById(R.id.shareBtn) != null);
        a.findViewById(R.id.shareBtn).performClick();
        assertShare(a);
        a.findViewById(R.id.feedbackBtn).performClick();
        assertFeedback(a);
        a.findViewById(R.id.rateBtn).performClick();
        // Rate opens the market details page for the app's package.
        assertEquals("market://details?id=com.ixnovan.app", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.legalBtn).performClick();
        assertEquals(a.getString(R.string.legal_url), shadowOf(a).getNextStartedActivity().getDataString());
        // The legal URL resource is checked to point at the stub server's web path.
        assertTrue(a.getString(R.string.legal_url).startsWith("http://127.0.0.1:18080/web/"));
    }

    // ------------------------------------------------------------------ menu actions

    @Test
    public void menuSharesMailsAndChangesTheApiEnvironment() throws Exception {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.shareBtn);
        assertShare(a);
        shadowOf(a).clickMenuItem(R.id.feedbackBtn);
        assertFeedback(a);

        // A file placed in the cache dir must be gone after the environment changes.
        File cached = new File(a.getCacheDir(), "cached");
        assertTrue(cached.createNewFile());
        shadowOf(a).clickMenuItem(R.id.changeAPIBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView environments = dialog.getListView();
        // The dialog lists three environments; position 1 stores "staging" under APIEndpoint.
        assertEquals(3, environments.getCount());
        environments.performItemClick(null, 1, 1);
        assertEquals("staging", PreferenceManager.getDefaultSharedPreferences(a).getString("APIEndpoint", null));
        assertFalse(cached.exists());
        // Choosing an environment relaunches MainActivity with ACTION_MAIN and
        // FLAG_ACTIVITY_CLEAR_TOP.
        Intent relaunch = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void adsPageOpensAndBackOnlyClosesIt() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.ad_fragment_option);
        // The looper is idled so the ads fragment transaction has run before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdManager.isAdsFragmentOption());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(AdManager.TAG));

        // Back closes only the ads page: the activity is not finishing and m_navigator still holds
        // one entry.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdManager.isAdsFragmentOption());
        assertNull(a.getSupportFragmentManager().findFragmentByTag(AdManager.TAG));
        assertFalse(a.isFinishing());
        assertEquals(1, a.m_navigator.length());
    }

    @Test
    public void crashButtonStaysHiddenWithoutADebugBuildAndThrows() {
        MainActivity a = start();
        // Without a debug build the crash item is hidden, yet selecting it directly still throws.
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.crashBtn).isVisible());
        try {
            a.onOptionsItemSelected(new RoboMenuItem(R.id.crashBtn));
            // fail throws an AssertionError, which is not a RuntimeException, so the catch below
            // does not hide it.
            fail("no crash");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("QA Log"));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Opens search from the menu and sends the query from the field's keyboard action. */
    private static void search(MainActivity a, String query) {
        // Search is opened only when closed, so a second query reuses the screen already shown.
        if (!SearchManager.isSearchOpen()) {
            a.onOptionsItemSelected(new RoboMenuItem(R.id.search_articles_option));
            await("the search screen", () -> a.findViewById(R.id.primary_search_field) != null);
        }
        EditText field = (EditText) a.findViewById(R.id.primary_search_field);
        field.setText(query);
        // The search keyboard action sends the query, as pressing search on the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A blank query sends no request and the spinner never shows, so there is nothing to wait
        // for.
        if (query.trim().length() > 0) {
            await("the results of " + query, () -> a.findViewById(R.id.search_spinner).getVisibility() == View.GONE);
        }
    }

    /** Opens search, sends the query and closes search with back before the answer comes. */
    private static void searchAndClose(MainActivity a, String query) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.search_articles_option));
        await("the search screen", () -> a.findViewById(R.id.primary_search_field) != null);
        EditText field = (EditText) a.findViewById(R.id.primary_search_field);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Back is pressed before the main clock moves, so the answer arrives after search has
        // closed.
        a.onBackPressed();
    }

    private static RecyclerView results(MainActivity a) {
        return (RecyclerView) a.findViewById(R.id.search_result_list);
    }

    private static int rows(MainActivity a) {
        RecyclerView list = results(a);
        // Returns 0 while the list or its adapter is missing, so awaits can poll before search has
        // opened.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(MainActivity a, int i) {
        // getChildCount counts laid-out children only, unlike rows, which counts adapter items.
        await("row " + i, () -> results(a).getChildCount() > i);
        return results(a).getChildAt(i);
    }

    private static String highlighted(View row, int id) {
        Spanned text = (Spanned) ((TextView) row.findViewById(id)).getText();
        // Only the first background span is read; a text with no highlight throws
        // ArrayIndexOutOfBoundsException here.
        BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    private static boolean box(MainActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** Picks a choice in the dialog shown. */
    private static void pick(String label) {
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            // Each item is compared as a string, so numeric choices such as "10" match their
            // label.
            if (label.equals(String.valueOf(choices.getItemAtPosition(i)))) {
                choices.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no item matched the label.
        fail("no choice " + label);
    }

    private static void assertShare(MainActivity a) {
        // Share is started through a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(a.getString(R.string.share_app_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(a.getString(R.string.share_app_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void assertFeedback(MainActivity a) {
        // Feedback is wrapped in a chooser the same way as share.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String uri = mail.getDataString();
        // The mail URI must start with the feedback address and subject from resources.
        assertTrue(uri, uri.startsWith("mailto:" + a.getString(R.string.feedback_email) + "?subject=" + a.getString(R.string.feedback_title)));
        // The body carries "App Version: 1.0" percent-encoded.
        assertTrue(uri, uri.contains("App%20Version%3A%201.0"));
    }

    private static String text(Object parent, int id) {
        // Accepts an activity or a view to search under; any other object fails with
        // ClassCastException.
        View v = parent instanceof MainActivity ? ((MainActivity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

}
