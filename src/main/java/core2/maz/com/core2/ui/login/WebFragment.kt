/*
 * Shows a sign-in web page from the "key_sign_in_url" argument in a WebView, starting from cleared
 * cache, history and cookies. WebClient shows the shimmer loader and hides the content layout
 * whenever a page starts. WebViewChromeClient reverses that once progress reaches 75. Errors on
 * the current page swap in a bundled error page. The loader and content views sit in top-level
 * properties so the non-inner WebViewChromeClient can reach them.
 */
package core2.maz.com.core2.ui.login

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.facebook.shimmer.ShimmerFrameLayout
import core2.maz.com.core2.R

/**
 * These are shared by every WebFragment instance, and each onCreateView overwrites them with its
 * own views.
 */
var loadingContainer: ShimmerFrameLayout? = null
lateinit var mContentView: LinearLayout

class WebFragment : Fragment(){
    private lateinit var webView: WebView
    var url: String? = null
    private var webClient: WebClient? = null
    private var webViewChromeClient: WebViewChromeClient? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_web, container, false)
        url = arguments?.getString("key_sign_in_url")
        webView = root.findViewById(R.id.webView)
        loadingContainer = root.findViewById(R.id.webLoader)
        mContentView=root.findViewById(R.id.rel)
        loadingContainer?.setBaseAlpha(0.8f)
        webView.clearCache(true)
        webView.clearHistory()
        // Cookies are removed and flushed only on API 22 and above, so older devices keep their
        // cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) { CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush()}
        setWebViewProperties(url)
        return root
    }
    private fun setWebViewProperties(url: String?) {
        webView.isFocusableInTouchMode = true
        webView.isFocusable = true
        webView.settings.javaScriptEnabled = true
        webView.settings.displayZoomControls = false
        webView.settings.setSupportZoom(true)
        webView.settings.setNeedInitialFocus(true)
        webView.settings.builtInZoomControls = true
        webView.settings.setAppCacheEnabled(false)
        webView.settings.domStorageEnabled=true
        webView.settings.pluginState = WebSettings.PluginState.ON
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages will not load any HTTP subresources.
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webViewChromeClient = WebViewChromeClient()
        webView.webChromeClient = webViewChromeClient
        webClient = WebClient()
        webView.webViewClient = webClient
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        if (url != null) {
            webView.loadUrl(url)
        }
    }
    inner class WebClient : WebViewClient() {
        /**
         * Every navigation stays in this WebView; returning true tells WebView that the app
         * handled the load itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            mContentView.visibility=View.GONE
            loadingContainer?.visibility=View.VISIBLE
        }

        /**
         * This older callback covers devices below API 23, and the request-based overload below
         * serves API 23 and up.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
            if (webView != null)
                if (webView.url != null) {
                    // Show the local error page only when the failing request belongs to the current page
                    if (failingUrl.contains(webView.url!!)) {
                        webView.loadUrl("file:///android_asset/myerrorpage.html")
                    }
                }
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (webView.url != null)
                if (request.url.toString().contains(webView.url!!)) {
                    webView.loadUrl("file:///android_asset/myerrorpage.html")
                }
            super.onReceivedError(view, request, error)
        }
    }
    private class WebViewChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // The shimmer stops and the content shows once the page is three-quarters loaded, not
            // only at 100, and every later progress call repeats this.
            if (newProgress >= 75) {
                loadingContainer?.stopShimmerAnimation()
                mContentView.visibility=View.VISIBLE
                loadingContainer?.visibility = View.GONE
            }
            super.onProgressChanged(view, newProgress)
        }
    }
}
