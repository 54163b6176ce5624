/*
 * Opens posts through MainActivityBaseView.spawnPostDialog against the local StubServer and checks
 * what the post dialog builds: the web body and its ready handshake, ad units, related posts and
 * the recirc card, slide paging, the video player, embedded tweet video, toolbar actions, in-post
 * links and load failures. Each test starts a fresh MainActivity and waits for the drawer adapter
 * before opening anything. Posts are found among shown dialogs by their title text, and the body
 * is the first child of post_primary_content. pageReady plays the page's side of the bridge by
 * calling the registered NativeInterface, after which the app sends its follow-up JavaScript.
 */
package com.calsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.calsato.ads.AdUtil;
import com.calsato.components.BaseScrollView;
import com.calsato.main.MainActivityBaseView;
import com.calsato.post.PostItemView;
import com.calsato.post.middleware.BIJavaScriptInterface;
import com.calsato.post.middleware.JWPlayerJavascriptBridge;
import com.calsato.post.model.PostItem;
import com.calsato.post.slides.model.SlideItem;
import com.calsato.savedarticles.SavedArticlesLayout;
import com.calsato.settings.SettingsListAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.longtailvideo.jwplayer.JWPlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import testsupport.StubServer;

/** The calsato post dialog as the app opens it: the post page, toolbar, related posts, slides, video, links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalsatoApplication.class)
public class CalsatoPostTest {
    private MainActivity activity;

    @Before
    public void start() {
        StubServer.start();
        // A plain ACTION_MAIN intent starts the activity with no link to open.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        StubServer.await("the drawer", () -> ((android.widget.ListView) activity.findViewById(R.id.drawer_vertical_list)).getAdapter() != null);
    }

    private MainActivityBaseView base() {
        return activity.getMainActivityBaseView();
    }

    /** The shown dialog whose post has this title. */
    private static Dialog post(String title) {
        // Waits until some shown dialog has that title, then returns the first match; matching by
        // title finds the right dialog when several posts have been opened.
        StubServer.await("the post " + title, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> title.equals(text(d, R.id.text_post_view_title))));
        return ShadowDialog.getShownDialogs().stream().filter(d -> title.equals(text(d, R.id.text_post_view_title))).findFirst().get();
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // Returns null instead of throwing when the id is missing or the view is not text, so
        // dialogs without a title view simply do not match.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static WebView body(Dialog post) {
        return (WebView) ((ViewGroup) post.findViewById(R.id.post_primary_content)).getChildAt(0);
    }

    /** What the post page does once loaded: it tells the app it is ready. */
    private static void pageReady(WebView body) {
        ((BIJavaScriptInterface) shadowOf(body).getJavascriptInterface("NativeInterface")).callNative("initialized", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPostBySlugRendersThroughThePostPageWithItsAdsRelatedPostsAndRecirc() {
        // Saved before the post opens, so the ready handshake passes "Large" to setFontSize.
        SettingsListAdapter.saveSettingsValue("Font Size", "Large");
        // Waits for the science section's ad route, so the ad views get their unit ids when the
        // post is built.
        StubServer.await("the ad paths", () -> !AdUtil.obtainAdRoute("science").isEmpty());
        base().spawnPostDialog("comet-fragment-seen-from-orbit-2026-11", null);
        Dialog post = post("Space Telescope Spots a Comet Fragment Tumbling Past Jupiter");
        WebView body = body(post);
        // Before the handshake the body has loaded the bundled post_entry page; after it, the app
        // sets the font size through a javascript: URL and asks for the player source through
        // evaluateJavascript.
        assertEquals("file:///android_asset/post_entry.html", shadowOf(body).getLastLoadedUrl());
        pageReady(body);
        assertEquals("javascript:window.setFontSize('Large')", shadowOf(body).getLastLoadedUrl());
        assertEquals("getPlayerSource()", shadowOf(body).getLastEvaluatedJavascript());

        // Each ad frame holds one PublisherAdView, and both use the science section's Post unit.
        PublisherAdView top = (PublisherAdView) ((ViewGroup) post.findViewById(R.id.top_post_ad_frame)).getChildAt(0);
        PublisherAdView bottom = (PublisherAdView) ((ViewGroup) post.findViewById(R.id.bottom_post_ad_frame)).getChildAt(0);
        assertEquals("/0000000/ixnovan.example/science/Post", top.getAdUnitId());
        assertEquals("/0000000/ixnovan.example/science/Post", bottom.getAdUnitId());

        // the first of the two related posts to answer becomes the recirc card and leaves the list
        RecyclerView related = (RecyclerView) post.findViewById(R.id.related_post_item_recycler);
        // Waits until one related post is left in the list, meaning the other has become the card.
        StubServer.await("the recirc card", () -> related.getAdapter().getItemCount() == 1);
        String card = text(post, R.id.recirc_module_headline);
        // Either related post may answer first, so either title is accepted, and the card must not
        // be the post's first related item.
        assertTrue(card, card.equals("Video: A Tour of the Orbit Lab's New Clean Room") || card.equals("Space Week: A Night-Sky Guide for City Dwellers"));
        assertFalse(card.equals(((PostItemView) post.findViewById(R.id.post_item_view)).getPostItem().getRelatedItems().get(0).getTitle()));
        ((BaseScrollView) post.findViewById(R.id.post_container)).onScrollListener.onExecute(400);
        // Calling the scroll listener directly with 400 makes the recirc module visible.
        assertEquals(View.VISIBLE, post.findViewById(R.id.post_recirc_module).getVisibility());
        // Tapping the action text switches it to "Show", and tapping the headline opens that
        // related post.
        post.findViewById(R.id.recirc_module_action_text).performClick();
        assertEquals("Show", text(post, R.id.recirc_module_action_text));
        post.findViewById(R.id.recirc_module_headline).performClick();
        post(card);
    }

    @Test
    public void aSlideshowPagesByTenWithAdSlidesAndNoBottomAd() {
        base().spawnPostDialog("harbour-food-festival-twelve-dishes-2026-10", null);
        Dialog post = post("Twelve Dishes to Try at the Harbour Food Festival");
        RecyclerView slides = (RecyclerView) post.findViewById(R.id.post_slide_list);
        // The first page holds 12 items, and the item at position 2 is an ad slide whose only
        // child is an ad view.
        assertEquals(12, slides.getAdapter().getItemCount());
        assertEquals(1, ((ViewGroup) slides.getChildAt(2)).getChildCount());
        assertTrue(((ViewGroup) slides.getChildAt(2)).getChildAt(0) instanceof PublisherAdView);
        assertEquals("2. Crab Fritters", ((TextView) slides.getChildAt(1).findViewById(R.id.slide_index_text)).getText().toString());
        // A slideshow hides the bottom ad.
        assertEquals(View.GONE, ((ViewGroup) post.findViewById(R.id.bottom_post_ad_frame)).getChildAt(0).getVisibility());

        View next = post.findViewById(R.id.load_next_slides_button);
        View previous = post.findViewById(R.id.load_previous_slides_button);
        // On the first page, previous starts out disabled.
        assertFalse(previous.isEnabled());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next shows the remaining two items, starting with slide 11, and disables next.
        assertEquals(2, slides.getAdapter().getItemCount());
        assertEquals("11. Fish Soup", ((TextView) slides.getChildAt(0).findViewById(R.id.slide_index_text)).getText().toString());
        assertFalse(next.isEnabled());
        previous.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back gives 10 items with slide 3 at position 2, and previous is disabled again.
        assertEquals(10, slides.getAdapter().getItemCount());
        assertEquals("3. Seaweed Crackers", ((TextView) slides.getChildAt(2).findViewById(R.id.slide_index_text)).getText().toString());
        assertFalse(previous.isEnabled());
    }

    @Test
    public void aSlideshowOfTwentyOneSlidesPagesOnToItsLastSlide() {
        ArrayList<SlideItem> slides = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            // Slides carry absolute positions 0 to 20, while their titles number them 1 to 21.
            SlideItem slide = new SlideItem("slide-" + (i + 1), "<p>A dish.</p>", "Dish " + (i + 1), "640", "", "", "", "", "", "", "");
            slide.setAbsolutePosition(i);
            slides.add(slide);
        }
        // The PostItem is handed in directly with type "slide" and the 21 slides, and an empty
        // slug.
        base().spawnPostDialog("", new PostItem("", "twenty-one-dishes", "Twenty-One Dishes", "", new HashSet<String>(), "", new ArrayList<String>(),
                0, "", "", "", "life", "", "", "", "", "", "slide", new ArrayList<PostItem>(), slides));
        Dialog post = post("Twenty-One Dishes");
        RecyclerView list = (RecyclerView) post.findViewById(R.id.post_slide_list);
        View next = post.findViewById(R.id.load_next_slides_button);
        // Pages hold ten slides, so 21 slides give pages 1 to 10, 11 to 20, and 21: after one
        // next, next stays enabled; after the second, one item remains and next is disabled.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.isEnabled());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("21. Dish 21", ((TextView) list.getChildAt(0).findViewById(R.id.slide_index_text)).getText().toString());
        assertFalse(next.isEnabled());
    }

    @Test
    public void aVideoPostPlaysItsPlayerSourceInTheTopPlayerLookedUpAtTheStandIn() {
        base().spawnPostDialog("orbit-lab-video-tour-2026-11", null);
        Dialog post = post("Video: A Tour of the Orbit Lab's New Clean Room");
        WebView body = body(post);
        pageReady(body);
        // The handshake asks the page for its player source.
        assertEquals("getPlayerSource()", shadowOf(body).getLastEvaluatedJavascript());
        // the page answers with the player embed's URL (evaluateJavascript hands it over as JSON)
        shadowOf(body).getLastEvaluatedJavascriptCallback().onReceiveValue("\"https://players.example/players/Vx7Kq2Lm-Pz3aB9cd.js\"");
        ViewGroup top = (ViewGroup) post.findViewById(R.id.top_video_player);
        // The player is looked up through the local server; the wait ends once the top player
        // holds one playlist item, and the bottom player stays empty.
        StubServer.await("the video", () -> top.getChildCount() == 1 && ((JWPlayerView) top.getChildAt(0)).getPlaylist().size() == 1);
        assertEquals("Video: A Tour of the Orbit Lab's New Clean Room", ((JWPlayerView) top.getChildAt(0)).getPlaylist().get(0).getTitle());
        assertEquals(0, ((ViewGroup) post.findViewById(R.id.bottom_video_player)).getChildCount());

        // a web embed going fullscreen turns the screen; closing the post turns it back
        ((JWPlayerJavascriptBridge) shadowOf(body).getJavascriptInterface("Android")).fullscreen(true);
        // Fullscreen from the web embed switches to landscape; dismissing the post returns to
        // portrait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        post.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void aPostOfAnotherTypeShowsItsBodyOnceFetchedWithoutFetchingItAgain() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Inside this block the server answers only the gallery slug, counting each request, and
        // gives 404 for anything else.
        try (AutoCloseable front = StubServer.replaceWith(ex -> {
            boolean gallery = ex.getRequestURI().getPath().equals("/api/posts/harbour-photo-gallery-2026-10");
            if (gallery) {
                asked.incrementAndGet();
            }
            byte[] body = (gallery ? "{\"name\":\"harbour-photo-gallery-2026-10\",\"title\":\"The Harbour in Pictures\",\"type\":\"gallery\","
                    + "\"content\":\"<p>Boats at dawn.</p>\"}" : "{}").getBytes("UTF-8");
            ex.sendResponseHeaders(gallery ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        })) {
            base().spawnPostDialog("harbour-photo-gallery-2026-10", null);
            Dialog post = post("The Harbour in Pictures");
            assertEquals("file:///android_asset/post_entry.html", shadowOf(body(post)).getLastLoadedUrl());
            // Waits a second of wall-clock time so that any second fetch would be counted, then
            // expects exactly one request.
            long later = System.currentTimeMillis() + 1000;
            StubServer.await("a moment for any further fetch", () -> System.currentTimeMillis() > later);
            assertEquals(1, asked.get());
        }
    }

    /** Web views whose loaded text finishes loading, as a browser's does; Robolectric's finish no page. */
    @Implements(WebView.class)
    public static class FinishingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The page-load callbacks fire before the data is passed on to Robolectric's own
            // handling.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    private static long dialogsShowing() {
        // Counts only dialogs still showing, because getShownDialogs also keeps dialogs that were
        // dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    @Test
    @Config(shadows = FinishingWebView.class)
    public void anEmbeddedTweetsVideoOpensOneDialogWhenInterceptedAgainOrItsPageFinishesAgain() {
        base().spawnPostDialog("deep-sea-vents-host-new-microbes-2026-10", null);
        WebView body = body(post("Deep-Sea Vents Host Microbes Never Seen Before"));
        // A baseline, so the assertions count only the dialogs this test adds.
        long showing = dialogsShowing();
        // A minimal request for a tweet video URL that is not for the main frame.
        WebResourceRequest video = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://twitter.com/i/videos/tweet/1061"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // Intercepting the same video twice must open one dialog, not two.
        shadowOf(body).getWebViewClient().shouldInterceptRequest(body, video);
        shadowOf(body).getWebViewClient().shouldInterceptRequest(body, video);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(showing + 1, dialogsShowing());

        // a link followed inside the tweet
        WebView tweet = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        // Following a link inside the tweet, whose page finishes loading again through
        // FinishingWebView, still leaves one extra dialog showing.
        shadowOf(tweet).getWebViewClient().shouldOverrideUrlLoading(tweet, "https://twitter.com/someone/status/1061");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(showing + 1, dialogsShowing());
    }

    @Test
    public void thePostToolbarSharesSavesUnsavesOpensSettingsAndGoesBack() {
        base().spawnPostDialog("deep-sea-vents-host-new-microbes-2026-10", null);
        Dialog post = post("Deep-Sea Vents Host Microbes Never Seen Before");
        // Share starts a chooser whose wrapped intent carries the title, a blank line, and the
        // post's web URL on the local server.
        post.findViewById(R.id.post_share_option).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Deep-Sea Vents Host Microbes Never Seen Before\n\nhttp://127.0.0.1:18080/web/deep-sea-vents-host-new-microbes-2026-10",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The first tap on save adds the post to favoritesList; the second removes it, leaving the
        // list empty.
        post.findViewById(R.id.save_article_option).performClick();
        assertEquals("deep-sea-vents-host-new-microbes-2026-10", SavedArticlesLayout.favoritesList.iterator().next().getName());
        post.findViewById(R.id.save_article_option).performClick();
        assertTrue(SavedArticlesLayout.favoritesList.isEmpty());

        // Settings opens a dialog containing the general settings list, which is closed before the
        // next step.
        post.findViewById(R.id.post_settings_option).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.general_settings_list));
        ShadowDialog.getLatestDialog().dismiss();

        // The drawer icon inside a post acts as back and closes the post dialog.
        post.findViewById(R.id.drawer_icon_frame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(post.isShowing());
    }

    @Test
    public void aSiteLinkInAPostOpensThatPostAndAnyOtherLinkTheBrowserDialog() {
        base().spawnPostDialog("space-week-night-sky-guide-2026-10", null);
        Dialog first = post("Space Week: A Night-Sky Guide for City Dwellers");
        WebView body = body(first);
        // A link to a post on the calsato site opens that post by its slug and closes the current
        // one.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "https://www.calsato.example/deep-sea-vents-host-new-microbes-2026-10");
        post("Deep-Sea Vents Host Microbes Never Seen Before");
        assertFalse(first.isShowing());

        Dialog second = post("Deep-Sea Vents Host Microbes Never Seen Before");
        // Any other link closes the post and loads in the central browser dialog.
        shadowOf(body(second)).getWebViewClient().shouldOverrideUrlLoading(body(second), "http://127.0.0.1:18080/web/elsewhere");
        assertFalse(second.isShowing());
        WebView browser = (WebView) base().getCentralDialog().findViewById(R.id.external_dialog_webview);
        assertEquals("http://127.0.0.1:18080/web/elsewhere", shadowOf(browser).getLastLoadedUrl());
    }

    @Test
    public void aPostThatFailsToLoadClosesWithAMessage() {
        base().spawnPostDialog("no-such-post", null);
        // An unknown slug closes the dialog with a toast that names the slug.
        StubServer.await("the message", () -> "Problem loading link: no-such-post".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With POST_URL pointed at this address the fetch fails, and the same toast follows with
        // the post's slug.
        CalsatoApplication.URLManager.POST_URL = "http://127.0.0.1:9/api/posts";
        base().spawnPostDialog("deep-sea-vents-host-new-microbes-2026-10", null);
        Dialog post = ShadowDialog.getLatestDialog();
        StubServer.await("the failure", () -> !post.isShowing());
        assertEquals("Problem loading link: deep-sea-vents-host-new-microbes-2026-10", ShadowToast.getTextOfLatestToast());
    }
}
