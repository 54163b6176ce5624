/*
 * Runs the app's main screen: onCreate builds views and the command map and starts the
 * configuration load behind a splash, and setupUI then shows the drawer interface with the post
 * list pager at stack index 0, or a failure view with retry. CommandEvents posted on the shared
 * bus, received only between onResume and onPause, are run by name from the command map against
 * the stack. Launch deeplinks run in setupUI, or in onResume once loading is done. A pager
 * placement due while paused or stopped is queued for onResumeFragments. Back closes search, the
 * ads page or drawer before popping the stack.
 */
package com.ixnovan.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.ixnovan.app.ads.AdManager;
import com.ixnovan.app.commands.OpenCommentsCommand;
import com.ixnovan.app.commands.OpenFavoritesCommand;
import com.ixnovan.app.commands.OpenPostCollectionCommand;
import com.ixnovan.app.commands.OpenPostCommand;
import com.ixnovan.app.commands.OpenRelatedPostCommand;
import com.ixnovan.app.commands.OpenSettingsCommand;
import com.ixnovan.app.commands.OpenSlideshowCommand;
import com.ixnovan.app.configurator.Configurator;
import com.ixnovan.app.search.SearchManager;
import com.ixnovan.app.search.callback.ActivityListener;
import com.ixnovan.app.ui.common.UIRequestStatus;
import com.ixnovan.app.ui.nav.UIAppDrawer;
import com.ixnovan.app.ui.nav.UIMenu;
import com.ixnovan.app.ui.post.list.PostListPagerFragment;
import com.ixnovan.app.ui.splash.UISplash;
import com.ixnovan.app.utils.DeeplinkUtil;
import com.ixnovan.app.utils.SectionDataUtil;
import com.ixnovan.data.Section;
import com.jalsator.analytics.TrackingManager;
import com.jalsator.app.BaseActionBarActivity;
import com.jalsator.app.BaseApplication;
import com.jalsator.app.ScreenType;
import com.jalsator.commands.CommandEvent;
import com.jalsator.commands.CommandMap;
import com.jalsator.commands.PageScrollEvent;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.intents.URLIntent;
import com.jalsator.utils.AppUtil;
import com.jalsator.widget.AppRater;
import com.jalsator.widget.UIComponent;
import com.jalsator.widget.ViewStack;
import com.jalsator.widget.ViewStackDefaults;
import com.jalsator.widget.ViewStackState;
import com.jalsator.widget.ViewTransition;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main entryway into the app at a code level. This deals with a great deal of the click actions on the menu panel
 * and the business logic of continuing forward with the appropriate fragments and other updates to the layout to play nicely with the user
 * clicking and interacting with the menu.
 */
public class MainActivity extends BaseActionBarActivity implements DrawerLayout.DrawerListener {
    public static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * Milliseconds that a deeplink from onNewIntent waits in onResume, behind a progress dialog,
     * before it runs; 2000 is two seconds.
     */
    private int DEEPLINK_LAUNCH_DELAY_TIME = 2000;

    // model
    @Inject
    protected Model m_model;

    // managers
    @Inject
    protected Bus m_dispatcher;

    //tracking
    @Inject
    protected TrackingManager m_trackingMgr;

    //managers
    @Inject
    protected AppRater m_appRater;

    // configurator
    protected Configurator m_configurator;

    // views
    protected CommandMap m_commands;
    /**
     * Fragment stack in the R.id.content container; the mapped commands push onto it, back pops
     * it, and index 0 holds the post list pager.
     */
    protected ViewStack m_navigator;
    /**
     * Root view passed to setContentView; it holds the splash while loading, then either the main
     * interface or the failure status.
     */
    protected UIComponent m_uiContainer;
    protected UIComponent m_uiInterface;
    protected UIAppDrawer m_uiDrawer;
    protected UIMenu m_uiMenu;
    protected UISplash m_uiPreloader;
    protected UIRequestStatus m_uiStatus;

    protected ActionBarDrawerToggle m_uiDrawerToggle;
    
    // listeners

    ArrayList<ActivityListener> activityListeners = new ArrayList<>();
    /**
     * Each listener here is told the new run state on every pause and resume.
     */
    ArrayList<URLIntent.ActivityStateListener> activityStateListeners = new ArrayList<>();

    /**
     * Set when search is chosen while the drawer is open, so that onDrawerClosed opens search once
     * the drawer has finished closing.
     */
    boolean searchClicked = false;

    /**
     * True from onPause or onStop until the next onResumeFragments; while it is true, setupUI
     * leaves the pager placement queued for reattachPostPager.
     */
    boolean deferFragmentPlacement = false;
    /**
     * Any entry means the pager is to be placed at stack index 0 on the next onResumeFragments.
     * setupUI adds an entry and clears it when it places the pager itself, and reattachPostPager
     * does one placement and then clears every entry.
     */
    Queue<Boolean> fragmentOperationQueue = new LinkedList<>();

    /**
     * True between onResume and onPause; setupUI clears the intent only when this is true, so a
     * deeplink handled while paused is run again by onResume.
     */
    boolean isRunning = false;
    /**
     * Set by onNewIntent so that the next onResume runs the deeplink through the delayed path;
     * cleared once that delay is scheduled.
     */
    boolean didComeFromANotification = false;


    /**
     * internal methods *
     */
    protected void createViews() {

        // container
        m_uiContainer = new UIComponent(this);

        // interface
        m_uiInterface = (UIComponent) getLayoutInflater().inflate(R.layout.main, null);
        m_uiDrawer = (UIAppDrawer) m_uiInterface.findViewById(R.id.pane);
        m_uiDrawer.defineViews();
        // The toggle ties the drawer to the home button indicator; onPostCreate and the home
        // button call syncState on it.
        m_uiDrawerToggle = new ActionBarDrawerToggle(this, m_uiDrawer, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Passing 0 instead of slideOffset keeps the toggle's indicator from animating as
                // the drawer slides.
                super.onDrawerSlide(drawerView, 0);
            }
        };
        m_uiDrawer.setDrawerListener(m_uiDrawerToggle);
        m_uiMenu = (UIMenu) m_uiInterface.findViewById(R.id.menuDrawer);

        // preload
        m_uiPreloader = new UISplash(this);

        // status
        m_uiStatus = new UIRequestStatus(this);
        // Retry path: tapping refresh on the failure status runs the whole configuration load
        // again, splash included.
        m_uiStatus.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadConfiguration();
            }
        });

        // navigation
        ViewStackDefaults.defaultPopTransition = new ViewTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Stack-wide defaults: a push slides in from the right, and a pop slides back in from the
        // left.
        ViewStackDefaults.defaultPushTransition = new ViewTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        m_navigator = new ViewStack(R.id.content, getSupportFragmentManager());

        // Routes the drawer's open and close callbacks to this activity, where onDrawerClosed
        // completes a search request made while the drawer was open.
        initDrawerAction();

    }

    public void initDrawerAction() {
        m_uiDrawer.setDrawerListener(this);
    }

    /**
     * Shows only the splash in the container, then starts the configurator; setupUI runs when it
     * reports finished and chooses the success or failure view from the sections in the shared
     * model.
     */
    protected void loadConfiguration() {

        // update loading state
        m_uiContainer.removeAllViews();
        m_uiContainer.addView(m_uiPreloader);

        // load configuration
        m_configurator.get(this, new AsyncDataHandler() {

            @Override
            public void onFinished() {

                // setup ui
                setupUI();

            }

        });

    }

    /**
     * Each key must match the type of a CommandEvent posted on the bus, which onCommandEventFired
     * looks up here. The commands capture the navigator and drawer, so this must run after
     * createViews.
     */
    protected void mapCommands() {

        // instantiate
        m_commands = new CommandMap();

        // build map
        m_commands.add("openComments", new OpenCommentsCommand(m_navigator));
        m_commands.add("openPostCollection", new OpenPostCollectionCommand(m_navigator, m_uiDrawer));
        m_commands.add("openPost", new OpenPostCommand(this, m_navigator));
        m_commands.add("openRelatedPost", new OpenRelatedPostCommand(m_navigator));
        m_commands.add("openSlideshow", new OpenSlideshowCommand(m_navigator));
        m_commands.add("openFavorites", new OpenFavoritesCommand(m_navigator, m_uiDrawer));
        m_commands.add("openSettings", new OpenSettingsCommand(m_navigator, m_uiDrawer));

    }

    /**
     * Runs after each configuration load finishes. It shows the interface only when the model
     * holds at least one section; an empty or null list shows the failure view instead.
     */
    protected void setupUI() {

        // hide preloader
        m_uiPreloader.remove();

        // got config
        if (m_model.sections != null && m_model.sections.size() > 0) {

            // cache sections
            ArrayList<Section> sections = m_model.sections;

            /**
             * Initializing the actionbar to be appropriate to the homepage that the user will be met with.
             */
            ActionBar navbar = getSupportActionBar();
            navbar.setTitle("Home");
            navbar.setSubtitle("Business Insider");
            navbar.setDisplayHomeAsUpEnabled(true);
            navbar.setHomeButtonEnabled(true);
            navbar.show();

            // Reads back the title just set, so the menu's remembered vertical starts as "Home";
            // closing search restores the title from this value.
            m_uiMenu.setLastSelectedVertical(getSupportActionBar().getTitle().toString());

            // add to container
            m_uiContainer.addView(m_uiInterface);

            // setup menu
            m_uiMenu.setSections(sections);

            // Marks a pending pager placement; if the activity has been paused or stopped,
            // reattachPostPager makes it on the next onResumeFragments.
            fragmentOperationQueue.add(new Boolean(true));

            if (!deferFragmentPlacement) {
                // add content
                (m_navigator.add(PostListPagerFragment.newInstance(SectionDataUtil.clean(sections)))).to(0, ViewStackDefaults.noTransition);
                // The pager was placed now, so the mark is cleared and reattachPostPager will not
                // add a second one.
                fragmentOperationQueue.clear();
            }

            m_appRater.check(this, 10, 5);

            Uri deeplinkUriData = null;

            // After an earlier setIntent(null), getIntent() returns null; the catch then leaves
            // the URI null.
            try {
                deeplinkUriData = getIntent().getData();
            } catch (Exception e) {
            }

            DeeplinkUtil.execute(deeplinkUriData, m_dispatcher, sections);
            // clear deeplink, so a later resume does not open it again; while paused the bus
            // misses it and onResume opens it then
            if (isRunning) setIntent(null);

        } else {

            // show failure UI
            m_uiStatus.showFailed();
            // The failure view carries the refresh listener set in createViews, so the user can
            // start the load again.
            m_uiContainer.addView(m_uiStatus);

        }
        showActionBarArrow();
    }

    @Override
    public void onBackPressed() {

        // Back first closes search if it is open, then the ads page, then the drawer. Otherwise it
        // removes the top entry and finishes if that empties the stack. If not, it removes
        // everything above the root, so back always lands on the root screen.
        ViewStack stack = m_navigator;

        if (SearchManager.isSearchOpen()) {
            toggleSearchFragment(false);
            // Clears the stored results and the follow count that the else branch checks on later
            // back presses.
            SearchManager.setCurrentSearchResults(null);
            SearchManager.resetFollowCount();
            try {
                // If the last vertical cannot be read, the catch leaves the title as it was.
                setActionBarTitle(m_uiMenu.getLastSelectedVertical());
            } catch (Exception ex) {

            }
        } else {
            // This search step runs even when this press only closes the ads page or the drawer.
            if (SearchManager.shouldFollowResult()) {
                SearchManager.resetFollowCount();
                SearchManager.resurrectLastSearchResults(this);
            }
            if (AdManager.isAdsFragmentOption()) {
                AdManager.toggleAdsFragment(this, false);
            } else if (m_uiDrawer.isDrawerOpen(m_uiMenu)) {
                m_uiDrawer.closeDrawer(m_uiMenu);
            } else if (stack.remove().length() == 0) {
                super.onBackPressed();
            } else {
                // Example: with three screens, remove() above takes the top one, this loop removes
                // one more, and only the root is left.
                while (stack.length() > 1) {
                    stack.remove();
                }
            }

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /*	*
     * event observers							*
     * */

    @Subscribe
    public void onCommandEventFired(CommandEvent p_event) {

        // execute
        m_commands.execute(p_event.type, p_event.data);

    }

    @Override
    protected void onCreate(Bundle p_savedState) {

        // delegate; without the saved state, so the fragments of an earlier instance (a font or
        // language change, a restart after the process was ended) are not put back into a layout
        // that shows only once the configuration has loaded again below
        super.onCreate(null);

        //Make activity portrait orientation only on phones
        if (AppUtil.getScreenType(BaseApplication.getContext()) == ScreenType.PHONE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Request the action bar feature and keep the bar hidden until the UI is set up.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        // The bar stays hidden while the splash is shown; setupUI calls show() once the sections
        // have loaded.
        getSupportActionBar().hide();

        // initialization
        if (m_uiInterface == null) {

            // configurator
            m_configurator = new Configurator(this);

            // interface
            createViews();
            // mapCommands needs the navigator and drawer from createViews, and loadConfiguration
            // needs the configurator and the views, so this order is required.
            mapCommands();
            loadConfiguration();

        }
        // saved state
        else if (p_savedState != null) {

            // model
            m_model.copy((Model) p_savedState.getParcelable("model"));

            // viewstack
            m_navigator = new ViewStack(R.id.content, getSupportFragmentManager(), (ViewStackState) p_savedState.getParcelable("contentState"));

            // config available
            if (m_model.sections != null && m_model.sections.size() > 0) {
                setupUI();
            }
            // config not available
            else {
                loadConfiguration();
            }

        }

        // add to content
        m_uiContainer.remove();
        setContentView(m_uiContainer);

        // styling
        styleActionBar();
        // Starts an asynchronous request whose only effect is setting AppUtil.RECORD_SEARCH; it
        // does not wait for the UI or the configuration.
        checkIfSearchTrackingAllowed();
    }

    public void styleActionBar() {
        ActionBar bar = getSupportActionBar();

        // Context.getDrawable(int) exists from Lollipop on; older versions go through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setBackgroundDrawable(getDrawable(R.drawable.box_bi_blue));
        } else {
            bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_bi_blue));
        }

        getSupportActionBar().setLogo(R.drawable.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

    }

    @Override
    public void onNewIntent(Intent p_intent) {
        super.onNewIntent(p_intent);
        // Stores the new intent so that onResume, which follows, reads its data; the flag sends it
        // down the delayed path.
        setIntent(p_intent);
        didComeFromANotification = true;
    }

    @Override
    public void onPause() {

        // super
        super.onPause();

        isRunning = false;
        // Each listener is called inside its own try, so one that throws does not stop the rest
        // from being told.
        for (URLIntent.ActivityStateListener listener : activityStateListeners) {
            try {
                listener.onRunStateChanged(isRunning);
            } catch (Exception e) {
                Log.e(TAG, "Activity state listener exception");
            }
        }

        // log action
        AppUtil.logBreadCrumb("The user has paused the application");

        // state
        if (!ViewStack.replacmentTransactionTriggered) {
            ViewStack.replacmentTransactionTriggered = true;
        }
        // From here until onResumeFragments, a setupUI that finishes in the background leaves the
        // pager queued instead of placing it.
        this.deferFragmentPlacement = true;


        // events
        m_dispatcher.unregister(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Set again on stop; reattachPostPager clears it on the next onResumeFragments.
        this.deferFragmentPlacement = true;

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        m_uiDrawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Show the crash button on debug builds, but pursue all other options in super.
        try {
            // Looks up the debug build's BuildConfig by name; where that class or field is
            // missing, an exception is thrown and the crash item keeps its default visibility.
            Class<?> debugClass = Class.forName("com.ixnovan.app.debug.BuildConfig");
            Field debugField = debugClass.getField("DEBUG");
            if (debugField.getBoolean(null)) {

                MenuItem crashBTN = menu.findItem(R.id.crashBtn);
                crashBTN.setVisible(true);

            }
        } catch (Exception ex) {
            // Will fall back to default behavior.
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Returns true whatever super returned, so the options menu is shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = false;
        if (item.getItemId() == android.R.id.home) {
            response = true;
            // With more than one screen on the stack, home acts as back; on the root screen it
            // opens or closes the drawer.
            if (m_navigator.length() > 1) {
                onBackPressed();
            } else {
                m_uiDrawerToggle.onOptionsItemSelected(item);
                m_uiDrawerToggle.syncState();
            }
        } else if (item.getItemId() == R.id.search_articles_option) {
            response = true;
            // If the drawer is open, only the close is requested here and onDrawerClosed opens
            // search; otherwise search opens now and the flag is cleared.
            searchClicked = true;
            if (m_uiDrawer.isDrawerOpen(m_uiMenu)) {
                m_uiDrawer.closeDrawer(m_uiMenu);
            } else {
                toggleSearchFragment(true);
                searchClicked = false;
            }


        } else if (item.getItemId() == R.id.search_close_button) {
            response = true;
            SearchManager.toggleSearchFragment(this, false);
            SearchManager.setCurrentSearchResults(null);
            try {
                // If the last vertical cannot be read, the catch leaves the title as it was.
                setActionBarTitle(m_uiMenu.getLastSelectedVertical());
            } catch (Exception ex) {

            }


        } else if (item.getItemId() == R.id.ad_fragment_option) {
            response = true;
            AdManager.toggleAdsFragment(this, true);
        } else if (item.getItemId() == R.id.crashBtn) {
            response = true;
            /* Used to validate crash reporting will work as expected. */
            throw new RuntimeException("QA Log: Custom forced Crash. Should only come from QA - Finalized Fabric setup");
        } else {
            response = super.onOptionsItemSelected(item);
        }


        return response;
    }

    public void toggleSearchFragment(boolean state) {
        SearchManager.toggleSearchFragment(this, state);
    }

    @Override
    public void onResume() {
        super.onResume();

        isRunning = true;
        for (URLIntent.ActivityStateListener listener : activityStateListeners) {
            try {
                listener.onRunStateChanged(isRunning);
            } catch (Exception e) {
                Log.e(TAG, "Activity state listener exception");
            }
        }

        // events
        m_dispatcher.register(this);

        // entrance
        if (m_uiPreloader.getParent() == null && getIntent() != null) {

            // get intent
            Uri deeplinkUriData = null;

            // This block runs only while the preloader has no parent, which after
            // loadConfiguration added it means setupUI has run; earlier deeplinks are handled by
            // setupUI.
            try {
                deeplinkUriData = getIntent().getData();
            } catch (Exception e) {
            }

            // A notification deeplink waits DEEPLINK_LAUNCH_DELAY_TIME behind a progress dialog;
            // the flag is cleared as soon as the delay is scheduled, so a later resume takes the
            // direct path.
            if (didComeFromANotification && deeplinkUriData != null) {

                final ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage("Taking you to article...");
                progress.show();
                final Uri finalDeeplinkUriData = deeplinkUriData;
                // Created in onResume on the main thread, so the delayed run also happens there
                // and can dismiss the dialog and change the intent.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        DeeplinkUtil.execute(finalDeeplinkUriData, m_dispatcher, m_model.sections);
                        // With the intent cleared, a later resume reads a null intent, and the URI
                        // stays null.
                        setIntent(null);
                        handler.removeCallbacks(null);
                    }
                }, DEEPLINK_LAUNCH_DELAY_TIME);

                didComeFromANotification = false;
            } else {
                // execute
                DeeplinkUtil.execute(deeplinkUriData, m_dispatcher, m_model.sections);
                // clear deeplink
                setIntent(null);
            }

        }

    }

    /**
     * Runs from onResumeFragments and clears the deferral. If setupUI queued a placement
     * meanwhile, the pager is added at index 0 once; if the add fails it is logged, and the queue
     * is cleared anyway, so it is not retried.
     */
    private void reattachPostPager() {
        this.deferFragmentPlacement = false;

        // Example: if setupUI ran twice while deferred, the queue has two entries but the pager is
        // placed only once.
        if (fragmentOperationQueue.size() > 0) {
            try {
                AppUtil.logBreadCrumb("Fix for MA-295 in action");
                (m_navigator.add(PostListPagerFragment.newInstance(SectionDataUtil.clean(m_model.sections)))).to(0, ViewStackDefaults.noTransition);
            } catch (Exception e) {
                Log.e(TAG, "We've hit an executePendingTransactions error for the main activity");
                AppUtil.logBreadCrumb("User has hit issue MA-722.");
            }

            fragmentOperationQueue.clear();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();


    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        reattachPostPager();

        // If search is still open on return, the title is blanked and the up arrow is hidden
        // before showActionBarArrow runs.
        if (SearchManager.isSearchOpen()) {
            setActionBarTitle("");
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } catch (Exception ex) {

            }
        }
        showActionBarArrow();

    }

    /**
     * The home indicator becomes the previous-item arrow only when the title is exactly "Search";
     * any other title, or a failure reading it, leaves the indicator as it was.
     */
    public void showActionBarArrow() {
        try {
            if (getSupportActionBar().getTitle().toString().equals("Search")) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_previous_item);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Saves the navigator state under "contentState", the key the restore branch of onCreate reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle p_outState) {

        // super
        super.onSaveInstanceState(p_outState);

        // view state
        p_outState.putParcelable("contentState", m_navigator.state());

    }


    /**
     * Deletes the app's cache directory and everything in it through deleteDir; any exception is
     * ignored.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /*
       Recursively deletes the given file or directory with all its contents.
       @param dir File or directory to delete.
       @return true if everything was deleted; false otherwise.
    */
    public static boolean deleteDir(File dir) {
        // Works depth first: the children go before their directory, and the first failure stops
        // the walk with false and leaves the rest. Example: for cache/a/b.txt it deletes b.txt,
        // then a, then cache.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Tells the search view that the drawer is now open.
        SearchManager.getSearchView().drawerStateChanged(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Completes a search request made while the drawer was open: search opens only now and the
        // flag is cleared, so an ordinary close does nothing.
        if (searchClicked) {
            toggleSearchFragment(true);
            SearchManager.getSearchView().drawerStateChanged(false);
            searchClicked = false;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    public Bus getBus() {
        return m_dispatcher;
    }


    /**
     * Only switches the toggle's drawer indicator: true hides it and false shows it again.
     */
    public void lockDrawer(boolean state) {
        if (state) {
            m_uiDrawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            m_uiDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return m_uiDrawerToggle;
    }

    public void setActionBarTitle(String title) {
        try {
            getSupportActionBar().setTitle(title);
        } catch (Exception ex) {

        }
    }

    public void checkIfSearchTrackingAllowed() {
        // Fetches a JSON config from the remove_config_url resource with a client of its own; a
        // read may wait up to 100 seconds.
        Request getConfig = new Request.Builder()
                .url(this.getString(R.string.remove_config_url))
                .build();

        //Create okhttp client and attach a read timeout
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // enqueue runs the callbacks on OkHttp background threads, so they only log and set a
        // static flag.
        client.newCall(getConfig)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "Could not obtain initial remote config");
                        // A network failure turns search term recording off.
                        AppUtil.RECORD_SEARCH = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.e(TAG, "Checking URL: " + call.request().url());
                        final String data = response.body().string();
                        try {
                            JSONObject configURL = new JSONObject(data);
                            // Only the boolean "rs" is read; {"rs":true} turns recording on. A
                            // body that is not JSON or has no "rs" throws JSONException, which is
                            // logged and leaves the flag as it was.
                            AppUtil.RECORD_SEARCH = configURL.getBoolean("rs");

                            if (AppUtil.RECORD_SEARCH) {
                                Log.e(TAG, "Term recording activated");
                            } else {
                                Log.e(TAG, "Term recording not activated");
                            }
                        } catch (JSONException ex) {
                            Log.e(TAG, "Error: Error parsing remote config");
                        }
                    }
                });
    }

    public void pageScrolled(int state) {
        // Posts the given scroll state on the shared bus, where any subscribed component receives
        // it.
        m_dispatcher.post(new PageScrollEvent(state));
    }

    public boolean isRunning(){return isRunning;}

    public void registerActivityStateListener(URLIntent.ActivityStateListener listener){
        // A listener added here is called on every later pause and resume.
        activityStateListeners.add(listener);
    }

}
