/*
 * Attaches a WebFragment with a sign-in URL argument to a Robolectric activity and drives its
 * WebView's shadow clients by hand. It checks that the URL from the arguments is loaded first. The
 * content stays hidden behind a shimmering loader below 75% progress and appears at 75%. Only a
 * main-frame error replaces the page with a bundled error page.
 */
package core2.maz.com.core2.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import core2.maz.com.core2.R;
import testsupport.StubServer;

/** The sign-in web screen: the URL it is given, the loader shown until 75%, the error page for a failed page. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    /**
     * Points at the local server's port, which StubServer starts below.
     */
    private static final String URL = "http://127.0.0.1:18080/web/sign-in";

    @Test
    public void loadsTheUrlShowsContentAt75AndTheErrorPageWhenThePageFails() throws Exception {
        StubServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("key_sign_in_url", URL);
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so getView and the views looked up below exist
        // on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View root = fragment.getView();
        WebView webView = root.findViewById(R.id.webView);
        View content = root.findViewById(R.id.rel);
        View loader = root.findViewById(R.id.webLoader);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(URL, shadow.getLastLoadedUrl());

        WebViewClient client = shadow.getWebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient();
        client.onPageStarted(webView, URL, null);
        // 74 is the last value below the switch, so the loader must still be shown.
        chrome.onProgressChanged(webView, 74);
        // Runs anything the callbacks posted to the main looper before the visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertTrue(((ShimmerFrameLayout) loader).isAnimationStarted());
        // At 75 the switch is already visible, with no looper idling in between.
        chrome.onProgressChanged(webView, 75);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, loader.getVisibility());
        assertFalse(((ShimmerFrameLayout) loader).isAnimationStarted());

        // A failed image of the page leaves it; the page's own failure loads the error page.
        client.onReceivedError(webView, request("http://127.0.0.1:18080/img/missing.png", false), error());
        // An error for a subresource, where isForMainFrame is false, leaves the last loaded URL
        // unchanged.
        assertEquals(URL, shadow.getLastLoadedUrl());
        client.onReceivedError(webView, request(URL, true), error());
        assertEquals("file:///android_asset/myerrorpage.html", shadow.getLastLoadedUrl());
        // Opening the asset throws if myerrorpage.html is not bundled, so the URL loaded above
        // names a real file.
        activity.getAssets().open("myerrorpage.html").close();
    }

    /**
     * A minimal request where only the URL and isForMainFrame vary, the two values the cases
     * change.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * A connection-refused error, the same for both calls.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            @Override public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
    }
}
