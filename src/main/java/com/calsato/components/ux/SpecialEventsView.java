package com.calsato.components.ux;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.components.middlewear.Callback;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.navigation.MainToolBar;
import com.calsato.navigation.model.NavigationItem;
import com.calsato.network.NetworkManager;
import com.calsato.network.NetworkRequestController;
import com.calsato.persistence.CentralizedDataStore;
import com.calsato.post.PostListAdapter;
import com.calsato.post.model.PostItem;
import com.calsato.tools.ModelParser;
import com.calsato.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view for the full-screen special events dialog.
 * Lists posts matching the special event tags and offers a button to load more posts.
 */
public class SpecialEventsView extends FrameLayout {
    public SpecialEventsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Runs on every attach. It starts the backup prefetch and replaces the click listener, so
     * repeated attaches leave a single listener.
     */
    public void init(){
        final FloatingActionButton loadMoreSpecialEventsButton = findViewById(R.id.load_more_special_events_button);

        fetchBackupData();

        loadMoreSpecialEventsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance().track(new PageViewTrack("ANALYTICS_SEE_MORE_VIDEOS_REFRESH"));

                if(!NetworkManager.isNetworkAvailable()){
                    Util.toast("App is offline");
                    return;
                }

                final ProgressBar spinner = specialEventsDialog.findViewById(R.id.special_events_post_loading_spinner);

                if(spinner != null){
                    spinner.setVisibility(View.VISIBLE);
                }
                loadMoreSpecialEventsButton.setVisibility(View.GONE);

                // Reuses the tags and verticals from the last query and asks for the current page.
                // Partial data is always requested here.
                obtainSpecialEventData(lastTags, lastSourceVerticals, new ResultCallback<ArrayList<PostItem>>() {
                    @Override
                    public void onResponse(ArrayList<PostItem> result) {
                        spinner.setVisibility(View.GONE);
                        cacheResults(result);
                        populateSpecialEventsContainer(result);

                        // Incremented only after populating, so populateSpecialEventsContainer
                        // sees the page that was just loaded and appends to the existing adapter
                        // instead of rebuilding it.
                        currentPage++;
                    }

                    @Override
                    public void onFailure(ArrayList<PostItem> result) {
                        spinner.setVisibility(View.GONE);

                        //Try loading back-stack data if network couldn't be found
                        if(!NetworkManager.isNetworkAvailable()) {
                            // The back stack holds only the list from the last successful
                            // load-more. When offline, those same posts are appended to the list
                            // again.
                            ArrayList<PostItem> cachedResults = obtainCachedResult();
                            if(cachedResults.size() > 0){
                                populateSpecialEventsContainer(cachedResults);
                            }
                            else{
                                Util.toast("Could not fetch additional posts...");
                            }
                        }
                        else{
                            Util.toast("Could not fetch additional posts...");
                        }
                    }
                }, currentPage, true);
            }
        });
    }

    /**
     * Runs only while the backup list is empty. Each post is appended as its response arrives, so
     * the order can differ from backupUrls. Failed or unparsable URLs are skipped, and an empty
     * list is fetched again on the next attach.
     */
    public void fetchBackupData(){
        //Pre-fetch backup posts in case we are unable to load any
        String[] backupUrls = new String[] {"sample-article-2018-11",
                "https://www.news.example/sample-video-article-2018-1",
                "https://www.news.example/sample-social-video-article-2018-3"};
        if(specialEventsBackupData.size() == 0) {
            for (final String url : backupUrls) {
                NetworkRequestController.fetchSinglePost(url, new ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            specialEventsBackupData.add(ModelParser.getInstance().buildPostItem(jsonObject, true));
                        } catch (JSONException exception) {
                            Log.e("Error", exception.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                }, NetworkManager.FULL_DATA_HEADER);
            }
        }
    }

    /*------------------------------
             Static Methods
     -------------------------------*/
    static Dialog specialEventsDialog;
    /**
     * Swapped wholesale by cacheResults rather than merged.
     */
    static ArrayList<PostItem> specialEventsBackStack = new ArrayList<>(); //Keeps previously fetched posts in memory so they can be shown again when offline
    static ArrayList<PostItem> specialEventsBackupData = new ArrayList<>();

    public static int currentPage = 0;
    static ArrayList<String> lastTags = new ArrayList<>();
    static ArrayList<String> lastSourceVerticals = new ArrayList<>();
    static boolean isLoading = false;

    public static String REMOTE_CONFIG_URL = "https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/config.json?alt=media";

    /**
     * Replaces any earlier dialog in the static field. The spinner stays visible until
     * populateSpecialEventsContainer hides it.
     */
    public static void spawnSpecialEventsContainer(final Context context, String tabName){
        specialEventsDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        specialEventsDialog.setContentView(R.layout.special_events_layout);

        try {
            // If the animation style can't be applied, the error is only logged and the dialog
            // still opens.
            specialEventsDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }
        catch(Exception exception){
            Log.e("SPECIAL EVENT", "Error applying animations");
        }

        AnalyticsManager.getInstance().track(new PageViewTrack("River::-SPECIAL_EVENT-" + tabName));

        final ProgressBar spinner = specialEventsDialog.findViewById(R.id.special_events_post_loading_spinner);
        final MainToolBar toolBar = specialEventsDialog.findViewById(R.id.special_events_personal_toolbar);

        toolBar.setToolbarIconSet(MainToolBar.ToolbarIconSet.SPECIAL);
        toolBar.setToolbarText(tabName);
        spinner.setVisibility(View.VISIBLE);

        specialEventsDialog.show();
    }

    /**
     * Does nothing if no dialog was spawned. On page 1 it builds a fresh adapter and shows the
     * empty message for zero posts. On any other page it appends to the adapter already on the
     * list.
     */
    public static void populateSpecialEventsContainer(final ArrayList<PostItem> posts){
        if(specialEventsDialog != null) {
            ProgressBar spinner = specialEventsDialog.findViewById(R.id.special_events_post_loading_spinner);
            final FloatingActionButton loadMoreSpecialEventsButton = specialEventsDialog.findViewById(R.id.load_more_special_events_button);
            spinner.setVisibility(View.GONE);

            RecyclerView recyclerView = specialEventsDialog.findViewById(R.id.special_events_post_list);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    //Show the load more button once the list can't scroll further down
                    if (!view.canScrollVertically(1)) {
                        // Keeps the button hidden while a fetch is still outstanding.
                        if(!isLoading) {
                            loadMoreSpecialEventsButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        loadMoreSpecialEventsButton.setVisibility(View.GONE);
                    }
                }
            });

            if(currentPage == 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(specialEventsDialog.getContext(), LinearLayoutManager.VERTICAL, false));
                PostListAdapter adapter = new PostListAdapter(posts, posts.size() > 2, PostListAdapter.PostListAdapterType.SPECIAL_EVENTS, "");
                adapter.setEnableSeeMoreVideos(false);
                recyclerView.setAdapter(adapter);

                if (posts.size() == 0) {
                    TextView noArticles = specialEventsDialog.findViewById(R.id.special_events_no_articles);
                    if (noArticles != null) {
                        noArticles.setVisibility(View.VISIBLE);
                    }
                }
            }
            else{
                ((PostListAdapter)recyclerView.getAdapter()).addPostItems(posts);
            }
        }
    }

    /**
     * Obtains the remote configuration data
     *
     * @param callback  callback method to excute on the post item result
     * @param useCache whether to use the locally cached configuration if one exists
     */
    public static void obtainRemoteConfigurationData(final Callback<NavigationItem> callback, boolean useCache){
        //Obtain configuration URL from resources
        REMOTE_CONFIG_URL = Util.getString(R.string.special_events_config_release);

        //Check to see if app already obtained remote config data
        if(useCache || !NetworkManager.isNetworkAvailable()) {
            // Reached when useCache is true or the device is offline. A non-empty cached config
            // ends the call here without a request.
            String data = CentralizedDataStore.obtainRemoteConfigInLocalCache();
            if (!data.equals("")) {
                NavigationItem vertical = ModelParser.getInstance().getConfiguratioData(data);
                if (callback != null) {
                    callback.onExecute(vertical);
                }
                return;
            }
        }

        //If not, fetch the data from the given URL above and store it in local cache
        NetworkManager.newInstance().makeGetRequest(REMOTE_CONFIG_URL, 5000, new ResultCallback<String>() {
                    @Override
                    public void onResponse(String data) {
                        // Results are posted to the global handler, so the cache write and the
                        // callback run there and not on the request's thread.
                        CalsatoApplication.getGlobalHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                CentralizedDataStore.storeRemoteConfigInLocalCache(data);
                                NavigationItem vertical = ModelParser.getInstance().getConfiguratioData(data);
                                if (callback != null) {
                                    callback.onExecute(vertical);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        CalsatoApplication.getGlobalHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                //Fall back to the locally cached remote config data
                                String data = CentralizedDataStore.obtainRemoteConfigInLocalCache();
                                // The cache may be empty here, and it is still passed to the
                                // parser and the callback.
                                NavigationItem vertical = ModelParser.getInstance().getConfiguratioData(data);
                                if (callback != null) {
                                    callback.onExecute(vertical);
                                }
                            }
                        });
                    }
                }, new HashMap<String, String>());
    }

    /**
     * Queries the landing page endpoint and extracts correct verticals based on tag information
     *
     * @param tags targeted tags we want to obtain data for
     * @param sourceVerticals targeted verticals we want to query data for
     * @param callback callback method to execute on the array of post item results
     * @param page specifies what "page" of content to load
     * @param partialData specifies whether to enable partial data fetches or not
     */
    public static void obtainSpecialEventData(final ArrayList<String> tags, final ArrayList<String> sourceVerticals, final ResultCallback<ArrayList<PostItem>> callback, int page, boolean partialData) {
        // These statics are read back by the load-more button, so each call decides what the next
        // "load more" requests.
        isLoading = true;
        currentPage = page;
        lastTags = tags;
        lastSourceVerticals = sourceVerticals;

        //All matched posts from landing page data
        final ArrayList<PostItem> specialEventsCollection = new ArrayList<>();

        //Used to determine if there are no more network threads to return
        final int[] totalResponses = {0};

        //Fetch landing page data for each vertical
        for (int index = 0; index < sourceVerticals.size(); index++) {
            // One request per vertical. The callback fires once, only after every vertical has
            // answered, whether it succeeded or failed. With an empty sourceVerticals list it
            // never fires.
            NetworkRequestController.fetchLandingPagePosts(new ResultCallback<String>() {
                @Override
                public void onResponse(String response) {
                    // Cleared on the first response, not the last, so the load-more button can
                    // reappear while other verticals are still pending.
                    isLoading = false;
                    totalResponses[0]++;

                    //Parse posts from the response
                    ArrayList<PostItem> allPosts = ModelParser.getInstance().buildPostItems(response);

                    //Account for special "video" tag
                    if(!tags.contains("video")) {
                        for (PostItem post : allPosts) {
                            // A post is added once for each title or category match. With several
                            // matching tags, or a title and a category that both match, it appears
                            // more than once.
                            for (String tag : tags) {
                                //Check if the post title contains a keyword
                                if (post.getTitle().toLowerCase().contains(tag.toLowerCase())) {
                                    // Each match stores a new PostItem built from the parsed post,
                                    // not the parsed post itself.
                                    specialEventsCollection.add(new PostItem(post));
                                }
                                //Check if post matches category name
                                for (String postCategory : post.getCategories()) {
                                    if (postCategory.toLowerCase().equals(tag.toLowerCase())) {
                                        specialEventsCollection.add(new PostItem(post));
                                    }
                                }
                            }
                        }
                    }
                    else{
                        for(PostItem post : allPosts){
                            if(post.getType().toLowerCase().contains("video")){
                                specialEventsCollection.add(new PostItem(post));
                            }
                        }
                    }

                    //Once all network calls are completed, output result
                    if (totalResponses[0] == sourceVerticals.size()) {
                        // The backup posts fill in only when every response arrived and nothing
                        // matched. If some verticals failed, their onFailure path returns whatever
                        // has been collected, with no backup, or fails when nothing was.
                        if(specialEventsCollection.size() == 0){
                            specialEventsCollection.addAll(specialEventsBackupData);
                        }
                        callback.onResponse(specialEventsCollection);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    isLoading = false;
                    totalResponses[0]++;

                    //Once all network calls are completed, output result
                    if (totalResponses[0] == sourceVerticals.size()) {
                        // With nothing collected the caller's failure path (its cache or message)
                        // takes over.
                        if (specialEventsCollection.size() == 0) {
                            callback.onFailure(specialEventsCollection);
                        } else {
                            callback.onResponse(specialEventsCollection);
                        }
                    }
                }
            }, sourceVerticals.get(index), currentPage, 20, 1, partialData ? NetworkManager.PARTIAL_DATA_HEADER : NetworkManager.FULL_DATA_HEADER);
        }
    }

    /**
     * Caches network results so they can be easily reloaded if network is offline
     *
     * @param posts list of posts we want to cache
     */
    public static void cacheResults(ArrayList<PostItem> posts){
        // Stores the caller's list itself, not a copy. Later changes to that list show up in the
        // back stack.
        specialEventsBackStack = posts;
    }

    /**
     * Returns the posts that are being cached
     *
     * @return ArrayList of cached posts
     */
    public static ArrayList<PostItem> obtainCachedResult(){
        return specialEventsBackStack;
    }

    public static void dismissSpecialEventsDialog(){
        Util.safeDismiss(CalsatoApplication.getGlobalActivity(), specialEventsDialog);
    }

    /**
     * Initializes the view once it is attached to the window
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Wires the button only after the view is attached.
        init();
    }
}
