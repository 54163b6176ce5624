package com.calsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calsato.components.BaseScrollView;
import com.calsato.main.MainActivityBaseView;
import com.calsato.post.middleware.BIJavaScriptInterface;
import com.calsato.settings.SettingsListAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.longtailvideo.jwplayer.JWPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StubServer;

/** The calsato post dialog as the app opens it: the post page, toolbar, related posts, slides, video, links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalsatoApplication.class)
public class CalsatoPostTest {
    private MainActivity activity;

    @Before
    public void start() {
        StubServer.start();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        StubServer.await("the drawer", () -> ((android.widget.ListView) activity.findViewById(R.id.drawer_vertical_list)).getAdapter() != null);
    }

    private MainActivityBaseView base() {
        return activity.getMainActivityBaseView();
    }

    /** The shown dialog whose post has this title. */
    private static Dialog post(String title) {
        StubServer.await("the post " + title, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> title.equals(text(d, R.id.text_post_view_title))));
        return ShadowDialog.getShownDialogs().stream().filter(d -> title.equals(text(d, R.id.text_post_view_title))).findFirst().get();
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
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
        SettingsListAdapter.saveSettingsValue("Font Size", "Large");
        base().spawnPostDialog("comet-fragment-seen-from-orbit-2026-11", null);
        Dialog post = post("Space Telescope Spots a Comet Fragment Tumbling Past Jupiter");
        WebView body = body(post);
        assertEquals("file:///android_asset/post_entry.html", shadowOf(body).getLastLoadedUrl());
        pageReady(body);
        assertEquals("javascript:window.setFontSize('Large')", shadowOf(body).getLastLoadedUrl());
        assertEquals("getPlayerSource()", shadowOf(body).getLastEvaluatedJavascript());

        PublisherAdView top = (PublisherAdView) ((ViewGroup) post.findViewById(R.id.top_post_ad_frame)).getChildAt(0);
        PublisherAdView bottom = (PublisherAdView) ((ViewGroup) post.findViewById(R.id.bottom_post_ad_frame)).getChildAt(0);
        assertEquals("/0000000/ixnovan.example/science/Post", top.getAdUnitId());
        assertEquals("/0000000/ixnovan.example/science/Post", bottom.getAdUnitId());

        // the first related post that answers becomes the recirc card, shown past the scroll depth
        StubServer.await("the recirc card", () -> text(post, R.id.recirc_module_headline).equals("Video: A Tour of the Orbit Lab's New Clean Room"));
        RecyclerView related = (RecyclerView) post.findViewById(R.id.related_post_item_recycler);
        assertEquals(1, related.getAdapter().getItemCount());
        ((BaseScrollView) post.findViewById(R.id.post_container)).onScrollListener.onExecute(400);
        assertEquals(View.VISIBLE, post.findViewById(R.id.post_recirc_module).getVisibility());
        post.findViewById(R.id.recirc_module_action_text).performClick();
        assertEquals("Show", text(post, R.id.recirc_module_action_text));
        post.findViewById(R.id.recirc_module_headline).performClick();
        post("Video: A Tour of the Orbit Lab's New Clean Room");
    }
}
