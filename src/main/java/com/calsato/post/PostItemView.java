/*
 * Displays one post inside a FrameLayout whose child views (title, info bar, ad frames, slide
 * list, recirculation module, related list, video players) are looked up by id. renderPost is the
 * entry point: it sets colours and ad views, then either hands the post to renderStoryData or
 * fetches the full post by name through fetchPostData, which parses the answer and calls
 * renderPost again with the parsed item. renderStoryData loads an HTML page into a reused WebView
 * and waits for the page's "initialized" call before pushing in the body, font size, night colours
 * and video source. Links in the body either open an outside browser dialog or fetch and open
 * another post, and Twitter video requests open a dialog holding the matching embedded tweet. The
 * view is registered with EventBus only while attached, and cleanUpPostView destroys the WebView
 * and both video players.
 */
package com.calsato.post;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsato.CalsatoApplication;
import com.calsato.MainActivity;
import com.calsato.R;
import com.calsato.ads.AdUtil;
import com.calsato.components.BaseScrollView;
import com.calsato.components.middlewear.Callback;
import com.calsato.components.middlewear.OnPauseEvent;
import com.calsato.components.middlewear.OnResumeEvent;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.navigation.MainToolBar;
import com.calsato.navigation.model.NavigationItem;
import com.calsato.network.NetworkManager;
import com.calsato.network.NetworkRequestController;
import com.calsato.post.middleware.BIJavaScriptInterface;
import com.calsato.post.middleware.JWPlayerJavascriptBridge;
import com.calsato.post.model.FontSize;
import com.calsato.post.model.PostItem;
import com.calsato.post.slides.SlideListAdapter;
import com.calsato.post.slides.SlideRecyclerView;
import com.calsato.post.slides.model.SlideItem;
import com.calsato.settings.SettingsListAdapter;
import com.calsato.settings.SettingsPageView;
import com.calsato.tools.ModelParser;
import com.calsato.tools.Util;
import com.calsato.video.VideoPlayerContainerView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PostItemView extends FrameLayout {

    private static String TAG = PostItemView.class.getCanonicalName();

    String DESKTOP_PLAYER_ID = "YOUR_DESKTOP_PLAYER_ID";
    String MOBILE_PLAYER_ID = "YOUR_MOBILE_PLAYER_ID";

    /**
     * Used below only to turn the post body into a quoted, escaped JSON string literal; the date
     * format plays no part in that.
     */
    protected static Gson k_DATA_BROKER = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    /**
     * The post on screen. renderPost compares its argument with this field by identity before
     * overwriting it, and fetchPostData replaces it with the parsed full post.
     */
    PostItem postItem;

    /**
     * Set by setCloseBehavior and may stay null; when set, it runs whenever a body link leads away
     * from this post, whether to a browser or to another post.
     */
    Callback closeCallback;

    /**
     * Set by the first related-post fetch that succeeds, so that only one item fills the
     * recirculation module; nothing shown here resets it.
     */
    boolean foundRecirc = false;

    /**
     * Created fresh by renderAds and only loaded by loadPostAds, so loadPostAds needs renderAds to
     * have run first.
     */
    PublisherAdView topAdRegion, bottomAdRegion;

    /**
     * Optional bridge supplied through setJavascriptInterface; when null, renderStoryData builds a
     * new one from the host activity.
     */
    private JWPlayerJavascriptBridge javascriptBridge;

    /**
     * When true, renderPost inflates a toolbar and reveals the post header.
     */
    boolean hasOwnToolbar = false;
    /**
     * True while the scroll depth is past the threshold, so the recirculation module changes only
     * when the threshold is crossed, not on every scroll event.
     */
    boolean withinDepth = false;

    /**
     * Reused by later renderStoryData calls until cleanUpPostView destroys it and sets it to null;
     * it can also be supplied with setPostContentWebview.
     */
    WebView postContentWebview;
    /**
     * Kept so a second intercepted video does not open a second dialog while this one is showing.
     */
    AlertDialog twitterVideoDialog;
    /**
     * Index into the full slide list of the first slide on the current page; each pagination
     * button moves it by MAX_SLIDES_PER_PAGE.
     */
    int slideStartIndex = 0;
    int MAX_SLIDES_PER_PAGE = 10;
    int contentHeight = 0;
    /**
     * Page loaded into the WebView; when nothing was set through setHtmlPath, it is filled from a
     * string resource on the first render.
     */
    private String htmlPath;

    public PostItemView(Context context) {
        super(context);
    }

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reached only while the view is attached, since that is when it is registered with EventBus;
     * it reloads whichever of the two players the layout holds.
     */
    @Subscribe
    public void onResume(OnResumeEvent onResumeEvent) {
        VideoPlayerContainerView playerContainer = findViewById(R.id.bottom_video_player);
        if (playerContainer != null) {
            playerContainer.reload();
        }
        playerContainer = findViewById(R.id.top_video_player);
        if (playerContainer != null) {
            playerContainer.reload();
        }
    }

    /**
     * Pauses whichever of the two players exists when a pause event arrives through EventBus.
     */
    @Subscribe
    public void onPause(OnPauseEvent onPauseEvent) {
        VideoPlayerContainerView playerContainer = findViewById(R.id.bottom_video_player);
        if (playerContainer != null) {
            playerContainer.pause();
        }
        playerContainer = findViewById(R.id.top_video_player);
        if (playerContainer != null) {
            playerContainer.pause();
        }
    }

    /**
     * Does the same as onPause but is called directly by the owner rather than through the bus.
     */
    public void onStop() {
        VideoPlayerContainerView playerContainer = findViewById(R.id.bottom_video_player);
        if (playerContainer != null) {
            playerContainer.pause();
        }
        playerContainer = findViewById(R.id.top_video_player);
        if (playerContainer != null) {
            playerContainer.pause();
        }
    }

    /**
     * Turns the vertical id into its display name by finding the first matching recent navigation
     * item; if none matches, the id itself becomes the toolbar text.
     */
    public void createToolBar(String currentVertical, PostItem postItem) {

        for (NavigationItem last_nav : CalsatoApplication.getGlobalActivity().getMainActivityBaseView().getLastNavigationItems()) {
            if (last_nav.getVerticalId().equals(currentVertical)) {
                currentVertical = last_nav.getVerticalName();
                break;
            }
        }

        MainToolBar postToolBar = (MainToolBar) LayoutInflater.from(getContext()).inflate(R.layout.tool_bar, this, false);

        postToolBar.setToolbarIconSet(MainToolBar.ToolbarIconSet.POST);

        postToolBar.setToolbarText(currentVertical);
        postToolBar.setSavedArticlesButton(postItem);
        postToolBar.setAssociatedPostItem(postItem);

        // Added as the last child, so in this FrameLayout it draws above the views added before
        // it.
        addView(postToolBar);


    }


    /**
     * The callback is stored even when wiring fails; the click listener is attached only if a
     * toolbar with post_toolbar is already present, and if it is missing the lookup throws and the
     * catch drops it silently.
     */
    public void setCloseBehavior(Callback<String> callback) {

        this.closeCallback = callback;

        try {
            final MainToolBar toolBar = (MainToolBar) findViewById(R.id.post_toolbar);

            FrameLayout drawer_icon_frame = (FrameLayout) (toolBar.findViewById(R.id.drawer_icon_frame));
            drawer_icon_frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // On the saved-articles screen the icon goes back to that list instead of
                        // closing; everything else runs the close callback with null.
                        if (toolBar.getToolbarText().equals("SAVED ARTICLES")) {
                            ((MainActivity) v.getContext()).getMainActivityBaseView().toggleSavedArticlesScreen(true);
                        } else {
                            callback.onExecute(null);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "");
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void setHasOwnToolbar(boolean isStandAlone) {
        this.hasOwnToolbar = isStandAlone;
    }

    public void renderPost(final PostItem postItem){
        // The post that fetchPostData has just fetched is shown as it came; fetching it again
        // would never end.
        final boolean isFetchedPost = postItem == this.postItem;

        setNightMode();

        // Hidden again by the WebViewClient when the page starts or finishes, or by the fetch
        // callbacks.
        findViewById(R.id.post_progress_bar).setVisibility(View.VISIBLE);

        this.setTag("Post:" + postItem.getName());

        // The ad views are only created here; loading them needs postItem, which loadPostAds
        // reads.
        renderAds();

        // This must come after the identity check above, which compares against the previous value
        // of this field.
        this.postItem = postItem;

        // check if postItem is prime
        if (PostItem.isPostPrime(postItem).get()) {
            // Prime posts reveal a label; non-prime posts leave the view as the layout defines it.
            ImageView primeTag = findViewById(R.id.post_prime_tag);
            primeTag.setVisibility(View.VISIBLE);
            primeTag.setImageResource(R.mipmap.prime_label);
        }

        TextView title = (TextView) findViewById(R.id.text_post_view_title);
        if (title != null) {
            title.setText(postItem.getTitle());
            title.setTypeface(Util.applyFont(Util.getString(R.string.river_headline_font)));
        }

        // Types are matched in lower case by substring, e.g. "Slideshow" renders at once, "Video"
        // with empty content is fetched, and "Article" is fetched; a post returned by
        // fetchPostData always renders here, even if its content is still empty.
        if (postItem.getType().toLowerCase().contains("story") || postItem.getType().toLowerCase().contains("slide") || (postItem.getType().toLowerCase().contains("video") && !postItem.getContent().equals("")) || isFetchedPost) {
            renderStoryData(postItem);
        } else {
            fetchPostData(postItem.getName(), null);
        }

        // if we have toolbar, configure it
        if (hasOwnToolbar) {
            createToolBar(postItem.getMainVertical(), postItem);
            // A post fetched by slug gets its toolbar after the dialog set the close behaviour.
            if (closeCallback != null) {
                setCloseBehavior(closeCallback);
            }
            View header = findViewById(R.id.post_header_view);
            if (header != null) {
                header.setVisibility(View.VISIBLE);
            }
        }

        ActivityManager.MemoryInfo memoryInfo = Util.getAvailableMemory();
        boolean lowMemory = memoryInfo.lowMemory;
    }

    private void populatePostInfoBar(PostItem postItem) {
        // Fills authors, publish date and view count from the post into the quick info bar.
        PostQuickInfoBar postQuickInfoBar = findViewById(R.id.text_post_view_info);

        postQuickInfoBar.setAuthors(postItem.getAuthors());
        postQuickInfoBar.setDate(postItem.getPublished());
        postQuickInfoBar.setViewCount(postItem.getViews());
    }

    /**
     * Creates new ad views on every call: a banner at index 0 in the top frame and a rectangle at
     * index 1 in the bottom frame. A failure in either one is logged on its own and does not stop
     * the other.
     */
    public void renderAds() {

        topAdRegion = new PublisherAdView(getContext());
        bottomAdRegion = new PublisherAdView(getContext());

        try {
            FrameLayout topFrameLayout = findViewById(R.id.top_post_ad_frame);
            AdUtil.insertStaticAd(topAdRegion, topFrameLayout, AdUtil.DisplayAdSize.BANNER, 0, null);
        } catch (Exception e) {
            Log.e("post_entry", "Could not insert top ad!");
        }

        try {
            FrameLayout bottomFrameLayout = findViewById(R.id.bottom_post_ad_frame);
            AdUtil.insertStaticAd(bottomAdRegion, bottomFrameLayout, AdUtil.DisplayAdSize.RECTANGLE, 1, null);
        } catch (Exception e) {
            Log.e("post_entry", "Could not insert bottom ad!");
        }
    }

    public void loadPostAds() {

        try {
            String topAdLocationId = Util.getString(R.string.top_post_ad_position);
            // The ad unit path is the ad root, then the route for the post's main vertical, then
            // the post location string.
            String adLocation = AdUtil.getAdRoot() + AdUtil.obtainAdRoute(postItem.getMainVertical()) + Util.getString(R.string.ad_location_post);
            AdUtil.loadAd(topAdRegion, adLocation, Util.getString(R.string.ad_type_post), topAdLocationId, postItem.getAdTags(), postItem.getCategories());
        } catch (Exception e) {
            Log.e("post_entry", "Could not load top ad!");
        }

        try {
            String bottomAdLocationId = Util.getString(R.string.bottom_post_ad_position);
            String adLocation = AdUtil.getAdRoot() + AdUtil.obtainAdRoute(postItem.getMainVertical()) + Util.getString(R.string.ad_location_post);

            // The bottom ad loads only when the slide list exists and is empty; a post with
            // slides, or with a null list, hides the bottom region instead.
            if (postItem.getSlideItems() != null && postItem.getSlideItems().size() == 0) {
                AdUtil.loadAd(bottomAdRegion, adLocation, Util.getString(R.string.ad_type_post), bottomAdLocationId, postItem.getAdTags(), postItem.getCategories());
            } else {
                bottomAdRegion.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("post_entry", "Could not load bottom ad!");
        }
    }

    /**
     * Builds the body: rewrites the embeds, prepares and configures the WebView, wires scroll
     * tracking, loads the host page and registers the handler the page calls once it is ready,
     * then fills in slides and related posts without waiting for the page.
     */
    private void renderStoryData(final PostItem postItem) {

        final FrameLayout primary_content_frame = (FrameLayout) findViewById(R.id.post_primary_content);

        populatePostInfoBar(postItem);

        String embedOverride = embedFormatter(postItem.getContent());

        // Written back into the post because the "initialized" handler reads the body from the
        // post later, not from this local.
        postItem.setContent(embedOverride);

        WebView webView;

        if (postContentWebview == null) {
            // The anonymous subclass only passes onPause through to WebView.
            postContentWebview = new WebView(getContext()) {
                @Override
                public void onPause() {
                    super.onPause();
                }
            };
        }

        // The resource is a percentage turned into a fraction, e.g. a value of 60 gives 0.6.
        final double switchScrollDepth = getResources().getInteger(R.integer.scroll_depth_percentage) / 100.0;

        final BaseScrollView baseScrollView = findViewById(R.id.post_container);
        final SlideRecyclerView slideRecyclerView = findViewById(R.id.post_slide_list);
        final RecircModule recircModule = findViewById(R.id.post_recirc_module);
        final String bi_category = Util.getString(R.string.bii_category);

        baseScrollView.setOnScrollListener(new Callback<Integer>() {
            @Override
            public void onExecute(Integer yPos) {
                try {
                    // Depth is the scroll offset over the body plus slide list height, e.g. y 1200
                    // with heights 1500 and 500 gives 0.6.
                    double currentScrollDepth = yPos / (double) (postContentWebview.getHeight() + slideRecyclerView.getHeight());

                    if (currentScrollDepth > switchScrollDepth) {
                        // On the first crossing above the threshold, the module is revealed unless
                        // the post is in the excluded category, then kept collapsed if the user
                        // collapsed it or opened otherwise.
                        if (!withinDepth) {
                            withinDepth = true;
                            if (!postItem.containsCategory(bi_category))
                                findViewById(R.id.post_recirc_module).setVisibility(VISIBLE);
                            if (recircModule.isUserCollapsed()) {
                                recircModule.toggleCollapse(true);
                            } else {
                                recircModule.toggleCollapse(false);
                            }
                        }
                    } else if (withinDepth) {
                        // Scrolling back above the threshold collapses the module again and
                        // re-arms the crossing check.
                        withinDepth = false;
                        recircModule.toggleCollapse(true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Post scroll reporting fails");
                }
            }
        });

        webView = postContentWebview;

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.getSettings().setOffscreenPreRaster(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(1);

        String appCachePath = getContext().getDir("appcache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // JavaScript on the page reaches this object as NativeInterface; the handler map filled
        // below is what it dispatches to.
        BIJavaScriptInterface biJavaScriptInterface = new BIJavaScriptInterface();
        webView.addJavascriptInterface(biJavaScriptInterface, "NativeInterface");

        // JavaScript reaches this bridge as "Android"; building a new one casts the context to
        // MainActivity, so this view must be hosted by that activity.
        if (javascriptBridge == null) {
            MainActivity activity = (MainActivity) getContext();
            webView.addJavascriptInterface(new JWPlayerJavascriptBridge(activity), "Android");
        } else {
            webView.addJavascriptInterface(javascriptBridge, "Android");
        }

        primary_content_frame.addView(webView);

        if (htmlPath == null) {
            this.htmlPath = getResources().getString(R.string.HTML_PATH_post_entry);
        }

        webView.loadUrl(htmlPath);

        // Runs when the page reports it is ready, and pushes the post in through
        // window.BINativeInterface.render.
        biJavaScriptInterface.handlers.put("initialized", new BIJavaScriptInterface.JavaScriptHandler() {
            @Override
            public void execute(Object object) {
                String escaped = postItem.getContent();
                postContentWebview.loadUrl("javascript:window.BINativeInterface.render('" + k_DATA_BROKER.toJson(escaped) + "', " + postItem.getType().toLowerCase().contains("video") + ")");
                postContentWebview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The font size comes from the saved "Font Size" setting, so the page starts at
                // the user's choice.
                setFontSize(FontSize.fromLabel(SettingsListAdapter.getSettingsValue("Font Size")));
                postContentWebview.evaluateJavascript("hidePlayer()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });

                setNightPostBodyMode();

                // Comes last, after the page has rendered the body that getPlayerSource reads.
                loadPostVideo();
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            /**
             * Handle URL forwards.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links on any other host close this post and open in the in-app browser dialog;
                // links on the site host are fetched and opened as posts.
                if (!isSiteUrl(url)) {
                    if (closeCallback != null)
                        closeCallback.onExecute(null);
                    Util.toast("Redirecting to: " + url);
                    ((MainActivity) view.getContext()).getMainActivityBaseView().spawnBrowserDialog(url, false);
                } else {

                    // Parsing and opening the new post are posted through the application's global
                    // handler rather than run inside the network callback.
                    ResultCallback resultCallback = new ResultCallback<String>() {
                        @Override
                        public void onResponse(final String data) {
                            CalsatoApplication.getGlobalHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        ModelParser modelParser = ModelParser.getInstance();
                                        // A prime post goes through user authentication; any other
                                        // post opens in a new post dialog. In both cases the
                                        // current post is then closed.
                                        PostItem newPostItem = modelParser.buildPostItem(jsonObject, true);

                                        // check if new post is Prime
                                        if (PostItem.isPostPrime(newPostItem).get()) {
                                            // start user authentication
                                            PostListAdapter.initUserAuth(newPostItem);
                                        } else {
                                            // open post
                                            MainActivity mainActivity = ((MainActivity) view.getContext());
                                            mainActivity.getMainActivityBaseView().spawnPostDialog("", newPostItem);
                                        }

                                      // close current post view.
                                        if(closeCallback!=null) {
                                            closeCallback.onExecute(null);
                                        }
                                    } catch (Exception e) {
                                        Util.toast("Error opening post link");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(String data) {
                            CalsatoApplication.getGlobalHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The failure toast is posted through the same handler as the
                                    // success path.
                                    Util.toast("Error opening post link");
                                }
                            });
                        }
                    };

                    // The site prefix is stripped to leave the post path, e.g. a link ending in
                    // /some-post fetches "some-post".
                    NetworkRequestController.fetchSinglePost(url.replace("https://www.calsato.example/", ""), resultCallback, NetworkManager.FULL_DATA_HEADER);

                }

                // Returning true for every link means the body WebView never navigates away from
                // its own page.
                return true;
            }

            // WebView calls this off the UI thread, so the dialog work is posted to the main
            // looper; the request itself then goes on unchanged through the super call.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {

                if (request.getUrl() != null) {

                    final String url = request.getUrl().toString();

                    if (url != null && url.contains("https://twitter.com/i/videos/")) {

                        final Handler interceptPlayerHandler = new Handler(Looper.getMainLooper());
                        interceptPlayerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final String content = postItem.getContent();
                                // Matches a blockquote whose class starts with "twitter-" followed
                                // directly by a script tag; without DOTALL, a blockquote broken
                                // across lines is not matched.
                                final Pattern blockquotePattern = Pattern.compile("<blockquote class=\"twitter-\\b[^>]*>(.*?)</blockquote><script\\b[^>]*></script>");
                                // Takes the digits after "tweet/" in the request URL, e.g.
                                // ".../tweet/12345" gives "12345".
                                final Pattern id_pattern = Pattern.compile("(?<=tweet/)([0-9]+)"); // regex to match against id in url

                                Matcher blockquoteMatcher = blockquotePattern.matcher(content);
                                Matcher id_matcher = id_pattern.matcher(request.getUrl().toString());

                                boolean foundId = id_matcher.find();

                                // With no id found, tweetId is empty and contains("") is true, so
                                // the first embedded tweet is chosen.
                                String tweetId = foundId ? id_matcher.group(0) : "";

                                String tweet = "";

                                // If no blockquote matches, tweet stays empty and the dialog shows
                                // a blank page.
                                while (blockquoteMatcher.find()) {
                                    // find tweet
                                    String blockquote = blockquoteMatcher.group(0);
                                    if (blockquote.contains(tweetId)) {
                                        tweet = "<html><body><div align=\"center\">" + blockquoteMatcher.group(0) + "</div></body></html>";
                                        break;
                                    }
                                }

                                final AlertDialog.Builder twitterVideoDialogBuilder = new AlertDialog.Builder(getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);

                                twitterVideoDialogBuilder.setCustomTitle(LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_header_layout, null));

                                WebView webView = new WebView(getContext());
                                twitterVideoDialogBuilder.setView(webView);

                                webView.getSettings().setJavaScriptEnabled(true);
                                // The Twitter base URL lets the embed's relative resources resolve
                                // against that site.
                                webView.loadDataWithBaseURL("https://twitter.com", tweet, "text/html", "utf-8", null);
                                // Both overloads load every link inside the dialog's own WebView
                                // instead of leaving the app.
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        view.loadUrl(url);
                                        return true;
                                    }

                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
                                        view.loadUrl(webResourceRequest.getUrl().toString());
                                        return true;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);

                                        // A tweet page that finishes again is in its dialog already, and a video
                                        // intercepted again opens no dialog while one is showing.
                                        if (view.getParent() != null || (twitterVideoDialog != null && twitterVideoDialog.isShowing())) {
                                            return;
                                        }
                                        // The dialog is created only on the first finished load,
                                        // when the WebView has no parent yet.
                                        twitterVideoDialog = twitterVideoDialogBuilder.create();
                                        twitterVideoDialog.show();

                                        Objects.requireNonNull(twitterVideoDialog.getWindow()).setGravity(-2);
                                    }
                                });
                            }
                        });
                    }
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                try {
                    // Uncovering the content as soon as loading starts means the user does not
                    // wait for the whole page.
                    findViewById(R.id.post_progress_bar).setVisibility(GONE);
                    findViewById(R.id.post_container).setVisibility(VISIBLE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try {
                    findViewById(R.id.post_progress_bar).setVisibility(GONE);
                    findViewById(R.id.post_container).setVisibility(VISIBLE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }

        });


        renderSlideshowData(postItem);
        renderRelatedPosts(postItem);
    }

    /**
     * Applies the global background and text colours and refreshes adapters so their rows redraw.
     * Any missing view or adapter throws and skips every later step, which is only logged.
     */
    public void setNightMode() {
        try {
            PostQuickInfoBar postQuickInfoBar = findViewById(R.id.text_post_view_info);
            TextView postTitle = findViewById(R.id.text_post_view_title);
            RecyclerView recyclerView = findViewById(R.id.related_post_item_recycler);

            this.setBackgroundColor(getResources().getColor(SettingsPageView.globalBackgroundColor));
            postTitle.setTextColor(Util.getColor(SettingsPageView.globalTextColor));
            postQuickInfoBar.setNightMode();

            //Related items
            TextView recommendedPostTitle = findViewById(R.id.recommended_for_you_text);
            RecircModule rec = findViewById(R.id.post_recirc_module);
            rec.updateColors();
            recommendedPostTitle.setTextColor(Util.getColor(SettingsPageView.globalTextColor));

            recyclerView.getAdapter().notifyDataSetChanged();

            SlideRecyclerView slideRecyclerView = findViewById(R.id.post_slide_list);
            if(slideRecyclerView != null) {
                slideRecyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "Post Night mode failure");
        }
    }

    /**
     * Passes the "Night Mode" setting value to two page functions and ignores their results; it
     * does nothing before a WebView exists.
     */
    public void setNightPostBodyMode() {
        if (postContentWebview != null) {
            postContentWebview.setBackgroundColor(getResources().getColor(SettingsPageView.globalBackgroundColor));
            postContentWebview.evaluateJavascript("setFontColor('"+SettingsListAdapter.getSettingsValue("Night Mode")+"')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
            postContentWebview.evaluateJavascript("switchLinkFontColor('"+SettingsListAdapter.getSettingsValue("Night Mode")+"')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    /**
     * The first related item fills the recirculation module straight away. For posts outside the
     * excluded category, a fetch starts for each related item while none has yet succeeded, and
     * the first successful response replaces that content and takes its item out of the related
     * list.
     */
    private void renderRelatedPosts(final PostItem postItem) {

        RecyclerView recyclerView = findViewById(R.id.related_post_item_recycler);

        final RecircModule recircModule = findViewById(R.id.post_recirc_module);

        if (postItem.getRelatedItems() != null && postItem.getRelatedItems().size() > 0) {
            recircModule.setRecircContent(postItem.getRelatedItems().get(0));
        }

        if (!postItem.containsCategory(Util.getString(R.string.bii_category))) {
            // foundRecirc flips only in the callbacks, so during this loop a request normally
            // starts for every related item.
            for (final PostItem item : postItem.getRelatedItems()) {
                if (!foundRecirc) {

                    NetworkRequestController.fetchSinglePost(item.getName(), new ResultCallback<String>() {
                        @Override
                        public void onResponse(String data) {
                            if (!foundRecirc) {
                                recircModule.setRecircContent(item);
                                postItem.getRelatedItems().remove(item);
                                foundRecirc = true;
                            }
                        }

                        @Override
                        public void onFailure(String data) {
                        }
                    }, NetworkManager.PARTIAL_DATA_HEADER);
                }
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setNestedScrollingEnabled(true);
            // The adapter is built on the same list the winning callback later removes an item
            // from.
            recyclerView.setAdapter(new PostListAdapter(postItem.getRelatedItems(), false, PostListAdapter.PostListAdapterType.RECOMMENDED, ""));
        } else {
            // Hide the recommendations label.
            TextView relatedPostLabel = findViewById(R.id.recommended_for_you_text);
            if (relatedPostLabel != null) {
                relatedPostLabel.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the first page of slides with ad slides mixed in, and reveals previous and next
     * buttons whenever there is at least one slide.
     */
    private void renderSlideshowData(final PostItem postItem) {

        // Slide show data
        final ArrayList<SlideItem> slideItems = postItem.getSlideItems();
        final ArrayList<SlideItem> firstBatch = getSlidesInRange(slideItems, 0, MAX_SLIDES_PER_PAGE);

        final SlideRecyclerView slideRecyclerView = (SlideRecyclerView) findViewById(R.id.post_slide_list);

        slideRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Produce ad slides
        ArrayList<SlideItem> injectedSlides = new ArrayList<>();
        // An ad slide goes before indices 2 and 7, so 10 slides become s0 s1 AD s2 s3 s4 s5 s6 AD
        // s7 s8 s9; later pages are added without ads.
        for (int i = 0; i < firstBatch.size(); i++) {
            // Add ad slide if it's the right index
            if ((i % 5) == 2) {
                injectedSlides.add(new SlideItem(SlideItem.SlideType.AD));
            }
            injectedSlides.add(firstBatch.get(i));
        }

        final SlideListAdapter slideListAdapter = new SlideListAdapter(injectedSlides);
        slideRecyclerView.setAdapter(slideListAdapter);

        // If there are any slides, show the pagination buttons.
        if (injectedSlides.size() > 0) {

            // Reveal next slides
            final Button nextSlideButton = (Button) findViewById(R.id.load_next_slides_button);
            nextSlideButton.setVisibility(View.VISIBLE);

            final Button prevSlideButton = (Button) findViewById(R.id.load_previous_slides_button);
            prevSlideButton.setVisibility(View.VISIBLE);

            nextSlideButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increase start index
                    slideStartIndex += MAX_SLIDES_PER_PAGE;

                    // Render next batch
                    ArrayList<SlideItem> moreSlides = getSlidesInRange(slideItems, slideStartIndex, slideStartIndex + MAX_SLIDES_PER_PAGE);

                    slideListAdapter.addMoreSlides(moreSlides);

                    Util.scrollToView(findViewById(R.id.post_container), slideRecyclerView);

                    // Enable or disable the next and previous buttons based on page capacity.
                    if (slideStartIndex + MAX_SLIDES_PER_PAGE >= slideItems.size()) {
                        nextSlideButton.setEnabled(false);
                    } else {
                        nextSlideButton.setEnabled(true);
                    }
                    prevSlideButton.setEnabled(true);
                }
            });

            // Reveal prev slides
            prevSlideButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrease start index
                    slideStartIndex -= MAX_SLIDES_PER_PAGE;

                    // Render previous batch
                    ArrayList<SlideItem> moreSlides = getSlidesInRange(slideItems, slideStartIndex, slideStartIndex + MAX_SLIDES_PER_PAGE);

                    slideListAdapter.addMoreSlides(moreSlides);

                    Util.scrollToView(findViewById(R.id.post_container), slideRecyclerView);

                    // Previous turns off once the page start is back at zero or below.
                    if (slideStartIndex <= 0) {
                        prevSlideButton.setEnabled(false);
                    } else {
                        prevSlideButton.setEnabled(true);
                    }

                    nextSlideButton.setEnabled(true);
                }
            });

        }

    }

    /**
     * Returns slides from start up to but not including end, clipped to the list size; a start
     * past the end gives an empty list.
     */
    public ArrayList<SlideItem> getSlidesInRange(ArrayList<SlideItem> list, int start, int end) {
        ArrayList<SlideItem> sublist = new ArrayList<>();

        for (int i = start; i < end && i < list.size(); i++) {
            sublist.add(list.get(i));
        }

        return sublist;
    }

    /**
     * A null URL or one without a host is not a site URL; the host must equal the site host
     * exactly, ignoring case.
     */
    private static boolean isSiteUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase("www.calsato.example");
    }

    String embedFormatter(String originalContent) {

        String updatedContent = originalContent;

        int height = 750;

        if (originalContent.contains("instagram.com")) // reformat only if we're loading an instagram photo
        {
            updatedContent = updatedContent.replace("height=\"auto\"", "height=\"" + height + "\"").replace("height = \"auto\"", "height=\"" + height + "\"");
        }

        // Load protocol-relative embed sources over https
        updatedContent = updatedContent.replace("src=\"//", "src=\"https://");
        updatedContent = updatedContent.replace("src = \"//", "src=\"https://");

        return updatedContent;
    }

    /**
     * Runs the page's setFontSize with the size label; the WebView must exist, so this cannot run
     * after cleanUpPostView.
     */
    public void setFontSize(FontSize fontSize) {
        Log.e(TAG, "Setting font size to: " + fontSize);

        String fontSizeScript = "javascript:window.setFontSize('" + fontSize.label() + "')";
        postContentWebview.loadUrl(fontSizeScript);
    }

    /**
     * Shows the progress bar and fetches the full post; a parsed post replaces the field and is
     * rendered through renderPost before the callback gets it.
     */
    public void fetchPostData(String postName, final ResultCallback<PostItem> callback) {

        findViewById(R.id.post_progress_bar).setVisibility(View.VISIBLE);

        NetworkRequestController.fetchSinglePost(postName, new ResultCallback<String>() {
            @Override
            public void onResponse(final String jsonString) {

                // Hide the load indicator
                ProgressBar progressBarView = findViewById(R.id.post_progress_bar);
                if (progressBarView != null) {
                    progressBarView.setVisibility(View.GONE);
                }

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    ModelParser modelParser = ModelParser.getInstance();

                    // An answer that holds no post (the error body of a missing one) fails as a
                    // failed request does; rendering it would fetch it again without end.
                    if (jsonObject.optString("name").equals("")) {
                        // Calls this callback's own onFailure, so the retry views show and the
                        // caller's onFailure runs.
                        onFailure(jsonString);
                        return;
                    }
                    postItem = modelParser.buildPostItem(jsonObject, true);

                    try {
                        renderPost(postItem);
                    } catch (Exception e) {
                        // A failure while rendering is only logged; the caller's callback still
                        // gets the parsed post.
                        Log.e(TAG, "Error rendering post");
                    }


                    if (callback != null) {
                        callback.onResponse(postItem);
                    }

                } catch (JSONException exception) {

                    // A parse failure only shows a toast; the caller's callback is not called.
                    Util.toast("Failed to parse post data");
                }


            }

            @Override
            public void onFailure(String data) {
                // Cleanup load icon to indicate data pull completion.
                ProgressBar progressBarView = findViewById(R.id.post_progress_bar);
                if (progressBarView != null) {
                    progressBarView.setVisibility(View.GONE);
                }

                // Reveal try again elments
                final View errorLabel = findViewById(R.id.text_post_failed_to_load_data);
                final View loadAttemptReadout = findViewById(R.id.image_post_reload_attempt_spinner);
                final View tryAgainReadout = findViewById(R.id.text_retry_load_post_data);
                try {
                    errorLabel.setVisibility(View.VISIBLE);
                    loadAttemptReadout.setVisibility(View.VISIBLE);
                    tryAgainReadout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

                if (callback != null) {
                    // The caller gets the post held at that moment, which is whatever was shown or
                    // fetched before.
                    callback.onFailure(postItem);
                }
            }
        }, NetworkManager.FULL_DATA_HEADER);
    }

    public PostItem getPostItem() {
        return postItem;
    }

    /**
     * Asks the page for the player source, which evaluateJavascript returns as a JSON-encoded
     * value; story posts use the bottom player and video posts the top one, and any other type
     * does nothing.
     */
    public void loadPostVideo() {

        if (postItem.getType().toLowerCase().contains("story")) {

            if (postContentWebview != null) {

                postContentWebview.evaluateJavascript("getPlayerSource()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                        VideoPlayerContainerView videoPlayerContainerView = findViewById(R.id.bottom_video_player);
                        if (videoPlayerContainerView != null) {
                            videoPlayerContainerView.renderVideoContainer(value);
                        }
                    }
                });
            }

        } else if(postItem.getType().toLowerCase().contains("video")) {

            if (postContentWebview != null) {

                postContentWebview.evaluateJavascript("getPlayerSource()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(final String value) {

                        VideoPlayerContainerView videoPlayerContainerView = findViewById(R.id.top_video_player);
                        if (videoPlayerContainerView != null) {
                            videoPlayerContainerView.renderVideoContainer(value);
                        }
                    }
                });
            }
        }

    }

    /**
     * After the WebView is destroyed and set to null, the next renderStoryData builds a new one;
     * both video players are destroyed too.
     */
    public void cleanUpPostView() {

        if (postContentWebview != null) {

            postContentWebview.removeAllViews();
            postContentWebview.setTag(null);
            postContentWebview.clearHistory();
            postContentWebview.removeAllViews();
            postContentWebview.clearView();
            postContentWebview.destroy();
            postContentWebview = null;
        }

        VideoPlayerContainerView videoPlayerContainerView = findViewById(R.id.bottom_video_player);
        if (videoPlayerContainerView != null) {
            videoPlayerContainerView.destroy();
        }

        videoPlayerContainerView = findViewById(R.id.top_video_player);
        if (videoPlayerContainerView != null) {
            videoPlayerContainerView.destroy();
        }
    }

    /**
     * Unregistering on detach matches the registration on attach, so the subscriber methods get
     * events only while the view is on screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Registering on every attach is matched by the unregister on detach, which keeps EventBus
     * from refusing a second registration.
     */
    @Override
    protected void onAttachedToWindow() {
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    @Override
    public String toString() {
        // Gives the post's own text when a post is set, or an empty string before renderPost.
        return this.postItem != null ? postItem.toString(): "";
    }

    /**
     * Needs to be called before renderStoryData to change which page is loaded.
     */
    public void setHtmlPath(String htmlPath) {
        this.htmlPath = htmlPath;
    }

    /**
     * Needs to be set before renderStoryData, which is where the bridge is attached to the
     * WebView.
     */
    public void setJavascriptInterface(JWPlayerJavascriptBridge jwPlayerJavascriptBridge) {
        this.javascriptBridge = jwPlayerJavascriptBridge;
    }

    /**
     * A WebView supplied here is configured and added by renderStoryData and later destroyed by
     * cleanUpPostView.
     */
    public void setPostContentWebview(WebView postContentWebview) {
        this.postContentWebview = postContentWebview;
    }
}
