/*
 * Root layout of the main screen: it drives startup, stacks the landing carousel and overlay
 * screens, and routes the back key and incoming links. Once attached to a window it wires the
 * drawer and shows a splash view in the secondary container. It then requests ad paths and
 * navigation data. The navigation result, or on failure the cache, or when the cache is empty a
 * bundled asset, feeds both the landing-page carousel in the main container and the drawer
 * adapter. The drawer adapter is built only after remote configuration arrives. The secondary
 * container overlays splash, search or saved articles, and back handling decides what to close by
 * looking for known view ids inside it. Post and browser pages open in dialogs; only the one held
 * in centralDialog is seen by back handling.
 */
package com.calsato.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.calsato.CalsatoApplication;
import com.calsato.MainActivity;
import com.calsato.R;
import com.calsato.ads.AdUtil;
import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.components.AwareDialog;
import com.calsato.components.middlewear.Callback;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.components.middlewear.ResultCallbackDeuce;
import com.calsato.components.ux.SpecialEventsView;
import com.calsato.landingpage.LandingPageCarouselView;
import com.calsato.navigation.MainToolBar;
import com.calsato.navigation.NavigationDrawerAdapter;
import com.calsato.navigation.model.NavigationItem;
import com.calsato.network.CacheManager;
import com.calsato.network.NetworkManager;
import com.calsato.network.NetworkRequestController;
import com.calsato.paywall.AuthManager;
import com.calsato.post.PostItemView;
import com.calsato.post.model.PostItem;
import com.calsato.savedarticles.SavedArticlesLayout;
import com.calsato.search.SearchView;
import com.calsato.settings.SettingsListAdapter;
import com.calsato.settings.SettingsPageView;
import com.calsato.splash.SplashScreenView;
import com.calsato.tools.ModelParser;
import com.calsato.tools.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be inflated from a layout that holds the container, toolbar, drawer and drawer list ids
 * looked up in init, inside a MainActivity context.
 */
public class MainActivityBaseView extends LinearLayout {
    public static final String TAG = MainActivityBaseView.class.getCanonicalName();
    public static final int SPLASH_SCREEN_DELAY = 2000; // 2 seconds
    public static String REMOTE_CONFIG_URL = "https://storage.dailyreader.example/config.json?alt=media";
    public static int lastLandingPageIndex = 0;

    /**
     * These three are looked up in init, which runs on attach; until then they are null, so the
     * methods that use them need the view to be attached first.
     */
    LinearLayout mainScreenContainer;
    FrameLayout secondaryScreenContainer;
    MainToolBar appMainToolbar;
    /**
     * Set by spawnBrowserDialog and spawnPostDialogOld; read by dismissCentralDialog,
     * isCentralDialogVisible and onBackPressed. The browser dialog's dismiss listener clears it,
     * and no other shown code does.
     */
    private Dialog centralDialog;
    /**
     * Starts empty and takes the vertical name of the remote-config item; gotoSpecialEventsPage
     * falls back to it when its caller passes a blank name.
     */
    String specialEventVerticalName = "";
    /**
     * Replaced as a whole by the parsed, cached or bundled navigation list; the drawer adapter and
     * gotoLandingPage both read it.
     */
    ArrayList<NavigationItem> lastNavigationItems = new ArrayList<>();
    public static List<String> primeTags = new ArrayList<>();

    /**
     * The two-argument form lets layout inflation build the view; all wiring waits for init.
     */
    public MainActivityBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from onAttachedToWindow, so on every attach it adds another drawer listener and issues
     * the ad-path and navigation requests again.
     */
    public void init() {
        ButterKnife.bind(this);
        mainScreenContainer = findViewById(R.id.main_screen_container);
        secondaryScreenContainer = findViewById(R.id.secondary_screen_container);
        appMainToolbar = findViewById(R.id.app_main_toolbar);
        // The cast requires the view's context to be a MainActivity; any other context throws
        // ClassCastException here.
        MainActivity mainActivity = (MainActivity) this.getContext();
        // The drawer's rows are built anew as it starts to move and once it is open, so the
        // sign-in row reads as the token stored meanwhile says.
        final ListView drawerRows = findViewById(R.id.drawer_vertical_list);
        ((DrawerLayout) findViewById(R.id.main_navigation_drawer)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerRows.invalidateViews();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerRows.invalidateViews();
            }
        });

        // The setting is stored as text, so night colors apply only when it equals "true" exactly.
        // They are set before any list is built.
        SettingsListAdapter.updateColors(SettingsListAdapter.getSettingsValue("Night Mode").equals("true"));

        // Resizing the window for the soft keyboard keeps input fields, such as the search box,
        // above the keyboard.
        mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The splash has no parent at inflation and is added to the secondary container. It stays
        // there until displaySplashScreen(false) clears that container, which both navigation
        // callbacks below do.
        final SplashScreenView splashScreenView = (SplashScreenView) inflate(getContext(), R.layout.splash_screen_view, null);
        secondaryScreenContainer.addView(splashScreenView);
        // Runs alongside the navigation request with no fixed order between them; its results only
        // go into AdUtil's static state.
        NetworkRequestController.fetchAdPathData(new ResultCallbackDeuce<String, String>() {
            @Override
            public void onResponse(String response, String adSettings) {
                // Nulls become empty strings so contains() cannot throw. An empty response then
                // fails JSON parsing and lands in the catch, leaving the ad path map as it was.
                if (adSettings == null) {
                    adSettings = "";
                }

                if (response == null) {
                    response = "";
                }

                // The fallback flag is only ever raised here, never cleared.
                if (adSettings.contains("houseads=1")) {
                    AdUtil.allowFallback = true;
                }
                JSONObject adPathJson;
                try {
                    adPathJson = new JSONObject(response);

                    // Each top-level key is copied with its value read as a string; if an
                    // exception stops the loop partway, the keys already copied stay in the map.
                    Iterator<String> keys = adPathJson.keys();

                    while(keys.hasNext()) {
                        String key = keys.next();
                        AdUtil.adPathMap.put(key, adPathJson.getString(key));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Could not parse ad path objects");
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.e(TAG, "Failed to fetch ad path data");
            }
        });

        NetworkRequestController.fetchNavigationData(new ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                // The splash is removed before the carousel is built, so the toolbar and main
                // container show at once.
                displaySplashScreen(false);
                // The parsed list is stored before display so the drawer callback below, which
                // runs later, reads the same list.
                ArrayList<NavigationItem> navItems = ModelParser.getInstance().buildNavigtionItems(response);
                lastNavigationItems = navItems;
                displayLandingPageCarousel(navItems, true, true, null, 0);
                // The drawer adapter is built only when remote configuration answers, combining
                // the navigation items with the config item through appendMetaItems. That item may
                // be null, and the null is passed on as is.
                SpecialEventsView.obtainRemoteConfigurationData(new Callback<NavigationItem>() {
                    @Override
                    public void onExecute(NavigationItem data) {
                        ListView navigationDrawerList = findViewById(R.id.drawer_vertical_list);
                        NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter(MainActivityBaseView.this.getContext(), R.layout.list_item_nav_drawer_vertical_name, NavigationDrawerAdapter.appendMetaItems(lastNavigationItems, data));
                        navigationDrawerList.setAdapter(navigationDrawerAdapter);
                        // Show promotional tooltip
                        if (data != null) {
                            try {
                                // A missing DESCRIPTION throws inside the try and only skips the
                                // tooltip; the vertical name below is still stored.
                                String description = data.getExtraData().getString("DESCRIPTION");
                                Util.showToolTip(appMainToolbar.findViewById(R.id.drawer_icon), description);
                            } catch (Exception ex) {
                                Log.e(TAG, "Issue showing tooltip");
                            }
                            specialEventVerticalName = data.getVerticalName();
                        }

                    }
                }, false);



                // The launching link is handled after the carousel exists, so a post dialog opens
                // over a loaded home screen.
                Intent intent = mainActivity.getIntent();

                if (intent != null) {
                    handleDeeplink(mainActivity, intent);
                }

                // The update dialog appears only when Util.isNewVersion reports true; the message
                // embeds the app name from resources.
                if (Util.isNewVersion()) {
                    String newUpdateMessage = "Our app has updated recently! We are now at version: 2.7.0. If you enjoy using " + CalsatoApplication.getContext().getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!";
                    SettingsListAdapter.showAppInfoDialog(getContext(), newUpdateMessage, true);
                }
            }
            @Override
            public void onFailure(String errorMessage) {
                // On this path the link is handled before the splash is removed, the reverse of
                // the success path. A null intent makes handleDeeplink show its "Link is empty"
                // toast.
                handleDeeplink(mainActivity, mainActivity.getIntent());
                displaySplashScreen(false);
                // Check cache
                ArrayList<NavigationItem> cachedNavItems = CacheManager.getInstance().getNavigationItemsFromCache();
                // A non-empty cached list is kept as is. An empty one is replaced by the asset
                // list before the carousel and drawer read the field.
                lastNavigationItems = cachedNavItems;
                // Hardcoded responses, when the cache holds none
                if (cachedNavItems.isEmpty()) {
                    String navigationJson = Util.readAssetsFile("responses/test_full_navigation_response.json");
                    lastNavigationItems = ModelParser.getInstance().buildNavigtionItems(navigationJson);
                }

                displayLandingPageCarousel(lastNavigationItems, true, true, null, 0);
                SpecialEventsView.obtainRemoteConfigurationData(new Callback<NavigationItem>() {
                    @Override
                    public void onExecute(NavigationItem data) {
                        ListView navigationDrawerList = findViewById(R.id.drawer_vertical_list);
                        NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter(MainActivityBaseView.this.getContext(), R.layout.list_item_nav_drawer_vertical_name, NavigationDrawerAdapter.appendMetaItems(lastNavigationItems, data));

                        navigationDrawerList.setAdapter(navigationDrawerAdapter);
                        // The toast shows the config item's string form, or "null" when none
                        // arrived, since the concatenation runs before the null check.
                        Util.toast("Obtained remote config: " + data);
                        // Show promotional tooltip
                        if (data != null) {
                            try {
                                String description = data.getExtraData().getString("DESCRIPTION");
                                Util.showToolTip(appMainToolbar.findViewById(R.id.drawer_icon), description);
                            } catch (Exception ex) {
                                Log.e(TAG, "Issue showing tooltip");
                            }
                            specialEventVerticalName = data.getVerticalName();
                        }
                    }
                }, false);
            }
        });

    }

    public void gotoSpecialEventsPage(Bundle eventData, String specialEventVerticalName, final boolean partialData) {
        // Both lists are read from fixed bundle keys; either may be null. A null source list is
        // passed on to the request as is.
        ArrayList<String> specialEventsTags = eventData.getStringArrayList("TAGS");
        final ArrayList<String> sourceVerticals = eventData.getStringArrayList("SOURCE_VERTICALS");

        if (specialEventsTags != null) {

            // Remove any empty tags if they were obtained
            Iterator<String> it = specialEventsTags.iterator();
            // Removing through the iterator avoids ConcurrentModificationException; blank tags
            // such as "  " are dropped before the size check.
            while (it.hasNext()) {
                String tag = it.next();
                if (tag.trim().length() == 0) {
                    it.remove();
                }
            }

            // The parameter hides the field, so this.specialEventVerticalName is the stored name.
            // Since && binds tighter than ||, the test passes when tags remain and the stored name
            // is non-blank, or whenever the argument is non-blank. For example, no tags with
            // argument "Sports" still passes.
            if (specialEventsTags.size() != 0 && this.specialEventVerticalName.trim().length() != 0 || (!specialEventVerticalName.equals("") && specialEventVerticalName.trim().length() != 0)) {
                // A non-empty argument replaces the stored name; an empty one keeps the name taken
                // from remote config.
                if (specialEventVerticalName.length() > 0) {
                    this.specialEventVerticalName = specialEventVerticalName;
                }
                SpecialEventsView.spawnSpecialEventsContainer(getContext(), this.specialEventVerticalName);

                // Always requests page 1 and passes the partial data flag through.
                SpecialEventsView.obtainSpecialEventData(specialEventsTags, sourceVerticals, new ResultCallback<ArrayList<PostItem>>() {
                    @Override
                    public void onResponse(ArrayList<PostItem> items) {
                        // Connectivity is checked when the answer arrives. If the device is
                        // offline by then, the cached posts are shown instead of the received
                        // ones.
                        if (!NetworkManager.isNetworkAvailable()) {
                            Util.toast("Offline mode");
                            // Populate with cached posts
                            SpecialEventsView.populateSpecialEventsContainer(SpecialEventsView.obtainCachedResult());
                        } else {
                            // Fresh items are cached before display so a later offline visit can
                            // show them.
                            SpecialEventsView.cacheResults(items);
                            // Populate the special events posts

                            SpecialEventsView.populateSpecialEventsContainer(items);
                            // The shared page counter advances only after an online population.
                            SpecialEventsView.currentPage++;
                        }
                    }

                    @Override
                    public void onFailure(ArrayList<PostItem> collected) {
                        // Offline failures fall back to the cache and show nothing when it is
                        // empty; online failures only toast.
                        if (!NetworkManager.isNetworkAvailable()) {

                            // Get errored out from cache
                            ArrayList<PostItem> cachedData = SpecialEventsView.obtainCachedResult();
                            if (cachedData.size() > 0) {
                                SpecialEventsView.populateSpecialEventsContainer(cachedData);
                            }
                        } else {
                            Util.toast("Could not open special events page");

                        }
                    }
                }, 1, partialData);

            } else {
                // Failed to fetch event posts
                Util.toast("Could not fetch event posts");
            }
        } else {
            // Failed to fetch event posts
            Util.toast("Could not fetch event posts");
        }

    }
    /**
     * Both branches pass the drawer list view itself to the DrawerLayout, so that list must be the
     * drawer child; DrawerLayout rejects a view that is not a drawer.
     */
    public void toggleNavigationDrawer(boolean open) {
        if (open) {
            DrawerLayout mainNavDrawer = findViewById(R.id.main_navigation_drawer);
            View verticalNavDrawer = findViewById(R.id.drawer_vertical_list);
            mainNavDrawer.openDrawer(verticalNavDrawer);

        } else {
            DrawerLayout mainNavDrawer = findViewById(R.id.main_navigation_drawer);
            View verticalNavDrawer = findViewById(R.id.drawer_vertical_list);
            mainNavDrawer.closeDrawer(verticalNavDrawer);
        }
    }

    /**
     * Goes through Util.safeDismiss with the global activity and leaves the field set. The browser
     * dialog's own dismiss listener is what clears it.
     */
    public void dismissCentralDialog() {
        if (centralDialog != null) {
             Util.safeDismiss(CalsatoApplication.getGlobalActivity(), centralDialog);
        }
    }

    /**
     * Showing adds a search view on top of what the secondary container holds; hiding removes
     * every child, including splash or saved articles. Exceptions are logged and swallowed.
     */
    public void toggleSearchView(boolean isVisible) {
        try {
            if (isVisible) {
                // Initialize and show/hide search view
                SearchView searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.search_view, secondaryScreenContainer, false);
                // The drawer is closed before the overlay appears so it does not cover the search
                // view.
                toggleNavigationDrawer(false);
                secondaryScreenContainer.setVisibility(View.VISIBLE);
                secondaryScreenContainer.addView(searchView);

            } else {
                secondaryScreenContainer.setVisibility(View.GONE);
                secondaryScreenContainer.removeAllViews();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error toggling searchview: " + e.toString());
        }
    }

    /**
     * Checks the drawer on the START edge, which is the side back handling closes.
     */
    public boolean isDrawerOpen() {
        DrawerLayout mainNavDrawer = findViewById(R.id.main_navigation_drawer);
        return mainNavDrawer.isDrawerOpen(GravityCompat.START);
    }

    public void setToolbarText(String content) {
        appMainToolbar.setToolbarText(content);
    }

    /**
     * Only the hide case does anything: passing true changes nothing, since init adds the splash
     * itself.
     */
    public void displaySplashScreen(boolean shouldDisplay) {
        if (!shouldDisplay) {
            secondaryScreenContainer.setVisibility(View.GONE);
            secondaryScreenContainer.removeAllViews();

            // Show action bar
            appMainToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Screen detection rests on a known view id being present in the secondary container; clearing
     * that container makes both checks false.
     */
    public boolean isDisplayingFavoritesScreen() {
        return secondaryScreenContainer.findViewById(R.id.favorites_item_list) != null;
    }

    public boolean isDisplayingSearchScreen() {
        return secondaryScreenContainer.findViewById(R.id.primary_search_view) != null;
    }

    /**
     * Nothing happens unless shouldDisplay is true. With shouldSwitchCarousel false, only the
     * toolbar, container visibility and drawer lock are reset and the current carousel stays.
     */
    public void displayLandingPageCarousel(ArrayList<NavigationItem> allNavigationItems, boolean shouldDisplay, boolean shouldSwitchCarousel, ArrayList<String> restrictedVerticals, int index) {
        if (shouldDisplay) {
            appMainToolbar.setToolbarIconSet(MainToolBar.ToolbarIconSet.LANDING_PAGES);

            secondaryScreenContainer.setVisibility(View.GONE);
            appMainToolbar.setVisibility(View.VISIBLE);

            mainScreenContainer.setVisibility(View.VISIBLE);

            DrawerLayout drawerLayout = findViewById(R.id.main_navigation_drawer);
            // Unlocking lets the user swipe the drawer open again from the landing pages.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (shouldSwitchCarousel) {
                // The old carousel is dropped before the new one is added, so the main container
                // never holds two.
                mainScreenContainer.removeAllViews();
                final LandingPageCarouselView carouselView = (LandingPageCarouselView) inflate(getContext(), R.layout.landing_page_carousel_view, null);
                // The start index and restricted verticals go straight to the carousel, which
                // decides how they apply.
                carouselView.setLandingPages(allNavigationItems, index, restrictedVerticals);
                mainScreenContainer.addView(carouselView);
            }
        }
    }

    /**
     * Moves an existing carousel found by id; with no carousel attached this is a no-op.
     */
    public void gotoLandingPage(int index) {

        LandingPageCarouselView carouselView = findViewById(R.id.landing_page_carousel);
        if (carouselView != null) {
            carouselView.setIndex(index);
        }
    }

    /**
     * Unlike the single-argument form, this rebuilds the carousel from lastNavigationItems and
     * sets the toolbar to its home state.
     */
    public void gotoLandingPage(int index, ArrayList<String> restrictedVerticals) {
        appMainToolbar.setToolbarIconSet(MainToolBar.ToolbarIconSet.LANDING_PAGES);

        appMainToolbar.setToolbarText("home");
        displayLandingPageCarousel(this.getLastNavigationItems(), true, true, restrictedVerticals, index);
    }

    /**
     * Returns true only when nothing was handled and the caller should carry on with its default
     * back action; false means the press was used here. Checks run in order: for example, with the
     * drawer open over search, only the drawer closes.
     */
    public boolean onBackPressed() {
        // 1. If the navigation drawer is currently open, close it
        // 2. If the current page is a regular user page, navigate back to the home page
        // 3. Otherwise, exit the app

        if (isCentralDialogVisible()) {
            // An open central dialog takes precedence over everything else; it is only dismissed.
            dismissCentralDialog();
        }
        else {
            if (isDrawerOpen()) {
                toggleNavigationDrawer(false);
            } else if (isDisplayingSearchScreen()) {
                // Leaving search rebuilds the home carousel at index -1 with "home" as the
                // restricted vertical.
                ArrayList<String> restrictedTags = new ArrayList<>();
                restrictedTags.add("home");

                toggleSearchView(false);
                gotoLandingPage(-1, restrictedTags);

                // Close keyboard
                try {
                    SearchView sv = secondaryScreenContainer.findViewById(R.id.primary_search_view);
                    sv.toggleKeyboard(false);
                } catch (Exception e) {
                    Log.e(TAG, "Problem shutting down keyboard");
                }
            } else if (isDisplayingFavoritesScreen()) {
                toggleSavedArticlesScreen(false);
                appMainToolbar.setToolbarIconSet(MainToolBar.ToolbarIconSet.LANDING_PAGES);
                // navigate back to main page
                ArrayList<String> restrictedTags = new ArrayList<>();
                restrictedTags.add("home");

                gotoLandingPage(-1, restrictedTags);

                // Handled here; the caller must not also run its default back action.
                return false;
            } else {
                return true;
            }
        }

        // Reached after the dialog, drawer or search branches, all of which count as handled.
        return false;
    }

    public MainToolBar getAppMainToolbar() {
        return appMainToolbar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs the full setup on each attach.
        init();
    }

    /**
     * A notification extra takes precedence over a data URI. Either yields a post slug, and an
     * empty or null slug opens nothing.
     */
    public void handleDeeplink(final MainActivity mainActivity, Intent intent) {
        if (intent != null) {
            String incomingTarget = "";
            // The page-view event is labelled by source, for example "Notification: " followed by
            // the slug.
            if (intent.hasExtra("notificationData")) {

                incomingTarget = intent.getStringExtra("notificationData");
                AnalyticsManager.getInstance().track(new PageViewTrack("Notification: " + incomingTarget));

            } else if (intent.getDataString() != null) {

                // The site prefix is stripped in both http and https forms so only the path is
                // left as the slug. A link to another host keeps its full text.
                String linkLocation = intent.getDataString().replace("https://www.dailyreader.example/", "").replace("http://www.dailyreader.example/", "");
                incomingTarget = linkLocation;
                AnalyticsManager.getInstance().track(new PageViewTrack("Deeplink: " + linkLocation));
            }

            // getStringExtra can return null when the extra is not a string, hence this check.
            if (incomingTarget != null) {
                if (!incomingTarget.equals("")) {
                    // Launch post dialog
                    spawnPostDialog(incomingTarget, null);

                }
            }

        } else {
            Util.toast("Link is empty");
        }
    }

    /**
     * The post dialog is a local AwareDialog, not stored in centralDialog, so
     * isCentralDialogVisible and back handling do not see it.
     */
    public void spawnPostDialog(final String targetSlug, PostItem knownPost) {
        // Any browser dialog is closed first so only one page dialog is open.
        dismissCentralDialog();
        // The dialog is shown before any content loads; the fetch below fills the post view while
        // it is open.
        final AwareDialog dialog = Util.newAwareDialog(getContext());

        final PostItemView postItemView = (PostItemView) LayoutInflater.from(getContext()).inflate(R.layout.post_view, this, false);
        postItemView.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
        dialog.setContentView(postItemView);
        Util.safeShow(CalsatoApplication.getGlobalActivity(), dialog);

        // Outside taps are ignored; the post view's own close action or back closes it.
        dialog.setCanceledOnTouchOutside(false);
        // Every dismissal cleans up the post view, empties it and forces portrait orientation;
        // failures are only logged.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (postItemView != null) {
                        postItemView.cleanUpPostView();

                        // Remove views
                        postItemView.removeAllViews();

                        // Reset screen orientation back to portrait
                        ((AppCompatActivity) postItemView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }


                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        // The post view shows its own toolbar inside the dialog.
        postItemView.setHasOwnToolbar(true);


        // A known post is rendered without fetching and without the subscription check; only a
        // slug goes through the fetch.
        if (knownPost == null) {
            // Parse post from URL
            postItemView.fetchPostData(targetSlug, new ResultCallback<PostItem>() {
                @Override
                public void onResponse(final PostItem data) {
                    // For a subscriber-only post, the dialog closes and the paywall opens. After a
                    // purchase the token is checked again, and only a valid subscription reopens
                    // the post.
                    if (PostItem.isPostPrime(data).get() && dialog != null) {
                        dialog.dismiss();
                        CalsatoApplication.getAuthManager().launchPaywallView(data, new Callback<Boolean>() {
                            @Override
                            public void onExecute(Boolean didPurchaseNewSubscription) {
                                if (didPurchaseNewSubscription) {
                                    // Re-check if user has an entitlement
                                    CalsatoApplication.getAuthManager().checkIfAccessTokenIsValid(AuthManager.getAccessToken(), new Callback<AtomicBoolean>() {
                                        @Override
                                        public void onExecute(AtomicBoolean isSubscriptionValid) {
                                            if (isSubscriptionValid.get()) {
                                                // The fetched post is passed back as knownPost with
                                                // an empty slug, so the reopened dialog renders it
                                                // without fetching.
                                                spawnPostDialog("", data);
                                            } else {
                                                Util.toast("You don't have active subscription.");
                                            }
                                        }
                                    });
                                }

                            }
                        });
                    } else {
                        // Ads and video load only for posts that passed the subscription check.
                        postItemView.loadPostAds();
                        postItemView.loadPostVideo();
                    }
                }

                @Override
                public void onFailure(PostItem response) {

                    // The toast names the slug that failed, then the dialog closes and its dismiss
                    // cleanup runs.
                    if (dialog != null) {
                        Util.toast("Problem loading link: " + targetSlug);
                        dialog.dismiss();
                    }

                }
            });
        } else {
            postItemView.renderPost(knownPost);
        }

        // Override close behavior of default post view
        postItemView.setCloseBehavior(new Callback<String>() {
            @Override
            public void onExecute(String data) {
                // The post view's close action only dismisses the dialog; cleanup happens in the
                // dismiss listener.
                dialog.dismiss();
            }
        });
    }

    /**
     * Same fetch and paywall flow as spawnPostDialog, but the dialog is kept in centralDialog, so
     * back handling sees it. Its dismiss listener skips cleanUpPostView and leaves the field set,
     * and the paywall retry opens through spawnPostDialog.
     */
    public void spawnPostDialogOld(final String targetSlug, PostItem knownPost) {
        dismissCentralDialog();
        centralDialog = Util.newDialog(getContext());

        final PostItemView postItemView = (PostItemView) LayoutInflater.from(getContext()).inflate(R.layout.post_view, this, false);
        postItemView.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
        centralDialog.setContentView(postItemView);
        Util.safeShow(CalsatoApplication.getGlobalActivity(), centralDialog);

        centralDialog.setCanceledOnTouchOutside(false);
        centralDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {

                    if (postItemView != null) {
                        postItemView.removeAllViews();

                        // Reset screen orientation back to portrait
                        ((AppCompatActivity) postItemView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        postItemView.setHasOwnToolbar(true);
        // The post view's close behavior is left as its default here, unlike spawnPostDialog.
        if (knownPost == null) {
            // Parse post from URL
            postItemView.fetchPostData(targetSlug, new ResultCallback<PostItem>() {
                @Override
                public void onResponse(final PostItem data) {
                    // centralDialog is read when the callback runs, so it refers to whatever
                    // dialog the field holds at that moment.
                    if (PostItem.isPostPrime(data).get() && centralDialog != null) {
                        centralDialog.dismiss();
                        CalsatoApplication.getAuthManager().launchPaywallView(data, new Callback<Boolean>() {
                            @Override
                            public void onExecute(Boolean didPurchaseNewSubscription) {
                                if (didPurchaseNewSubscription) {
                                    // Re-check if user has an entitlement
                                    CalsatoApplication.getAuthManager().checkIfAccessTokenIsValid(AuthManager.getAccessToken(), new Callback<AtomicBoolean>() {
                                        @Override
                                        public void onExecute(AtomicBoolean isSubscriptionValid) {
                                            if (isSubscriptionValid.get()) {
                                                spawnPostDialog("", data);
                                            } else {
                                                Util.toast("You don't have active subscription.");
                                            }
                                        }
                                    });
                                }

                            }
                        });
                    } else {
                        postItemView.loadPostAds();
                        postItemView.loadPostVideo();
                    }
                }

                @Override
                public void onFailure(PostItem response) {

                    if (centralDialog != null) {
                        Util.toast("Problem loading link: " + targetSlug);
                        centralDialog.dismiss();
                    }

                }
            });
        } else {
            postItemView.renderPost(knownPost);
        }
    }



    /**
     * Showing clears the secondary container first, so only the saved-articles layout remains.
     * Hiding clears it again and leaves toolbar icons to the caller; onBackPressed resets them.
     */
    public void toggleSavedArticlesScreen(boolean shouldDisplay) {
        if (shouldDisplay) {
            // Clear out existing views

            secondaryScreenContainer.removeAllViews();
            // isDisplayingFavoritesScreen looks for favorites_item_list, which this layout has to
            // contain for back handling to reach its favorites branch.
            secondaryScreenContainer.setVisibility(View.VISIBLE);
            SavedArticlesLayout savedArticlesLayout = (SavedArticlesLayout) LayoutInflater.from(getContext()).inflate(R.layout.saved_articles_layout, secondaryScreenContainer, false);
            secondaryScreenContainer.addView(savedArticlesLayout);

            appMainToolbar.setToolbarIconSet(MainToolBar.ToolbarIconSet.SAVED_ARTICLES);
        } else {
            secondaryScreenContainer.removeAllViews();
            secondaryScreenContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any central dialog with a browser dialog. The new dialog is stored in centralDialog
     * so back handling can close it.
     */
    public void spawnBrowserDialog(String targetUrl, boolean shouldOverrideClickEvent) {
        if (centralDialog != null) {
             Util.safeDismiss(CalsatoApplication.getGlobalActivity(), centralDialog);
        }

        // A new dialog is created each call; the old one was dismissed just above.
        centralDialog = Util.newDialog(getContext());
        centralDialog.setContentView(R.layout.webview_dialog);
        MainToolBar webviewDialogToolbar = centralDialog.findViewById(R.id.webview_dialog_toolbar);
        WebView externalWebView = centralDialog.findViewById(R.id.external_dialog_webview);
        final ProgressBar spinner = centralDialog.findViewById(R.id.webview_dialog_spinner);

        webviewDialogToolbar.setToolbarIconSet(MainToolBar.ToolbarIconSet.BROWSER);
        // Configure external webview
        externalWebView.getSettings().setDomStorageEnabled(true);
        // Pages get JavaScript and DOM storage enabled, and wide viewport lets them use their own
        // viewport width.
        externalWebView.getSettings().setJavaScriptEnabled(true);
        externalWebView.getSettings().setUseWideViewPort(true);
        spinner.setVisibility(View.VISIBLE);
        // The spinner stays visible until the WebView reports a finished page.
        externalWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With the flag set, or for a URL outside the site's own host, the link loads in
                // this WebView. Otherwise its path opens as a post dialog, which first dismisses
                // this browser dialog. Returning true stops the WebView from loading the URL
                // itself.
                if (shouldOverrideClickEvent || !url.contains("www.dailyreader.example")) {
                    Util.toast("Redirecting to: " + url);
                    view.loadUrl(url);
                } else {
                    try {
                        // Goes through the global activity's base view rather than this instance;
                        // any failure is only logged.
                        CalsatoApplication.getGlobalActivity().getMainActivityBaseView().spawnPostDialog(url.replace("https://www.dailyreader.example/", "").replace("http://www.dailyreader.example/", ""), null);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                } return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Page loading done, hide spinner
                spinner.setVisibility(View.GONE);
            }
        });

        // Outside taps cannot close the browser; back or the toolbar must.
        centralDialog.setCanceledOnTouchOutside(false);
        centralDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Remove dialog contents
                    LinearLayout dialogFrame = ((Dialog) dialog).findViewById(R.id.webview_dialog_frame);

                    // Removing the frame's children detaches the WebView when the dialog goes
                    // away.
                    if (dialogFrame != null) {
                        dialogFrame.removeAllViews();
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
               // Clearing the field makes isCentralDialogVisible report false after dismissal. A
               // dialog spawned since, whose spawn dismissed this one, keeps the field.
               if (centralDialog == dialog) {
                   centralDialog = null;
               }
            }
        });

        // Open browser dialog
        Util.safeShow(CalsatoApplication.getGlobalActivity(), centralDialog);

        // Loading starts only after the dialog is shown.
        externalWebView.loadUrl(targetUrl);
    }

    /**
     * False when no dialog is held or the held one is no longer showing.
     */
    public boolean isCentralDialogVisible() {
        if (centralDialog != null) {
            return centralDialog.isShowing();
        }

        return false;
    }

    public Dialog getCentralDialog() {
        return centralDialog;
    }

    /**
     * Settings open in their own full-screen dialog that is not held in centralDialog, so back
     * handling here never sees it. Its close action and back key both dismiss it.
     */
    public void launchSettingsView() {
        final Dialog localSettingsDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The animation is set on the window before content and show, so it applies when the
        // dialog opens.
        localSettingsDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        SettingsPageView settingsPageView = (SettingsPageView) LayoutInflater.from(getContext()).inflate(R.layout.settings_page_view, null, false);

        settingsPageView.setCloseBehavior(new Callback<String>() {
            @Override
            public void onExecute(String data) {
                localSettingsDialog.dismiss(); // Close local settings dialog
            }
        });

        localSettingsDialog.setContentView(settingsPageView);

        localSettingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Util.toast("Settings closed");
            }
        });

        // Back presses inside the settings view are routed to a dismiss instead of reaching the
        // activity.
        Util.onCustomViewBackPress(settingsPageView, new Callback() {
            @Override
            public void onExecute(Object data) {
                localSettingsDialog.dismiss();
            }
        });
        // A toast confirms each close through the dismiss listener set above.
        Util.safeShow(CalsatoApplication.getGlobalActivity(), localSettingsDialog);
    }

    /**
     * Returns the field itself, so callers share the list that the drawer and carousel use.
     */
    public ArrayList<NavigationItem> getLastNavigationItems() {
        return lastNavigationItems;
    }

    /**
     * Catching BACK before the input method means back reaches onBackPressed even while the soft
     * keyboard is open.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        MainActivity mainActivity = (MainActivity) this.getContext();
        // The cast runs before the null check, so a non-MainActivity context throws here.
        if (mainActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // Only the first down event starts tracking; held-key repeats fall through to the
                // default dispatch.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    // Fires on release only when the same press was tracked and not cancelled;
                    // both halves are consumed.
                    mainActivity.onBackPressed();
                    return true;
                }
            }
        }

        // Other keys, and BACK when there is no dispatcher state, go through normal dispatch.
        return super.dispatchKeyEventPreIme(event);
    }


}
