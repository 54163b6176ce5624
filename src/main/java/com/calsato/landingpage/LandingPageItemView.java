/*
 * Shows one vertical's posts in a list with pull-to-refresh, paging and a retry screen.
 * fetchLandingPagePosts picks a source: the shared back-stack list, the local cache, or page 1
 * from the network, falling back to the cache and then the failure screen. setPostItems and
 * renderPostList install a fresh PostListAdapter and stop both spinners. Once the view is
 * attached, a scroll listener requests the next page when the list reaches its bottom, one request
 * at a time, and appends it after a delay. Pull-to-refresh and the retry button restart from page
 * 1 over the network.
 */
package com.calsato.landingpage;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calsato.R;
import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.navigation.model.NavigationItem;
import com.calsato.network.NetworkManager;
import com.calsato.network.NetworkRequestController;
import com.calsato.persistence.CentralizedDataStore;
import com.calsato.post.PostListAdapter;
import com.calsato.post.model.PostItem;
import com.calsato.settings.SettingsListAdapter;
import com.calsato.tools.ModelParser;
import com.calsato.tools.Util;
import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;

public class LandingPageItemView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener{
    NavigationItem landingPageItem;
    LandingPageRecyclerView postList;
    /**
     * Passed to each new PostListAdapter; empty until setVertical is called.
     */
    String vertical = "";

    /**
     * Shared by all instances; fetchLandingPagePosts shows it for a vertical whose name appears in
     * webUrls.
     */
    public static ArrayList<PostItem> backStackPostItems = new ArrayList<>();

    ArrayList<PostItem> currentPostList = new ArrayList<PostItem>();

    /**
     * Last page number asked of the network: fetchLandingPagePosts resets it to 1 and the
     * bottom-of-list listener raises it by one per request.
     */
    int currentPage = 0;

    /**
     * Set while a next page is requested and not yet added, so the bottom asks for one page at a
     * time.
     */
    boolean loadingNextPage = false;

    /**
     * Runs the delayed append of a next page.
     */
    WeakHandler handler = new WeakHandler();

    public static final String TAG = LandingPageItemView.class.getCanonicalName();

    public LandingPageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLandingPageItem(NavigationItem landingPageItem) {
        this.landingPageItem = landingPageItem;
    }

    public void setCurrentPostList(ArrayList<PostItem> currentPostList) {
        this.currentPostList = currentPostList;
    }

    public NavigationItem getLandingPageItem() {
        return landingPageItem;
    }

    /**
     * webUrls chooses the source. If it holds this vertical's name, the back-stack posts are
     * shown, and nothing changes when that list is empty. Any other non-empty webUrls loads from
     * the local cache only. A null or empty webUrls fetches page 1 from the network, which is the
     * path refresh and retry take.
     */
    public void fetchLandingPagePosts(ArrayList<String> webUrls) {
        currentPage = 1;
        int articlesPerSection = getArticlesPerSection();

        if (webUrls!=null && webUrls.contains(landingPageItem.getVerticalName())) {
            if (backStackPostItems!=null && backStackPostItems.size()>0) {
                setPostItems(backStackPostItems, false, true);
            }
        } else {
            if (webUrls!=null && webUrls.size()>0) {
                // Obtain cached posts
                String postData = CentralizedDataStore.obtainLandingPagePostsFromLocalCache(landingPageItem.getVerticalId(), null);
                ArrayList<PostItem> posts = ModelParser.getInstance().buildPostItems(postData);

                if (posts != null && posts.size() > 0) {
                    setPostItems(posts, true, true);
                } else {
                    AnalyticsManager.getInstance().track(new PageViewTrack("Data Load Failure"));
                    displayDataFailedScreen(true);
                }
            } else {
                // On success the raw response is cached under the vertical id before it is parsed.
                // On failure the cached posts are tried, and only an empty or missing cache shows
                // the failure screen.
                NetworkRequestController.fetchLandingPagePosts(new ResultCallback<String>() {
                    @Override
                    public void onResponse(String data) {
                        CentralizedDataStore.storeLandingPagePostsInLocalCache(landingPageItem.getVerticalId(), data);
                        ArrayList<PostItem> loadedPosts = ModelParser.getInstance().buildPostItems(data);
                        setPostItems(loadedPosts, true, false);
                    }

                    @Override
                    public void onFailure(String errorResponse) {
                        ((SwipeRefreshLayout) findViewById(R.id.landing_page_swipe_layout)).setRefreshing(false);

                        ArrayList<PostItem> posts = ModelParser.getInstance().buildPostItems(CentralizedDataStore.obtainLandingPagePostsFromLocalCache(landingPageItem.getVerticalId(), null));
                        if (posts!=null && posts.size()>0) {
                            setPostItems(posts, true, true);
                        } else {
                            AnalyticsManager.getInstance().track(new PageViewTrack("Data Load Failure"));
                            displayDataFailedScreen(true);
                        }
                    }
                }, landingPageItem.getVerticalId(), currentPage, articlesPerSection, 1, NetworkManager.FULL_DATA_HEADER);
            }
        }
    }

    /**
     * Replaces the whole list and renders it with "NONE" as the top article name, so a restore
     * scrolls by the index of a post named "NONE", or to the top when none has that name.
     */
    public void setPostItems(ArrayList<PostItem> loadedPostItems, boolean storeInCache, boolean restoreFromPreviousState) {
        currentPostList = loadedPostItems;

        try {
            // Gives the first post absolute index 0; an empty or null list throws here and the
            // exception is ignored.
            currentPostList.get(0).setAbsoluteIndex(0);
        } catch (Exception e) {}
        renderPostList(currentPostList, "NONE", restoreFromPreviousState);
    }

    /**
     * Changes the list without notifying the adapter, so callers follow it with updateState.
     * Position 2 needs at least three posts; otherwise nothing changes.
     */
    public void setPostItem(PostItem postItem, int position) {
        if (currentPostList !=null && currentPostList.size()>position)
            currentPostList.set(position, postItem);
    }

    public void toggleLandingPageLoadingSpinner(boolean loading) {
        ProgressBar loadingSpinner = (ProgressBar) findViewById(R.id.landing_page_loading_spinner);
        if (loading) {
            loadingSpinner.setVisibility(View.VISIBLE);
        } else {
            loadingSpinner.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a new layout manager and PostListAdapter on each call, so the list starts at the top
     * unless restoreState scrolls it.
     */
    public void renderPostList(
            final ArrayList<PostItem> postItems,
            String topArticleName,
            boolean restoreState
    ) {
        currentPostList = postItems;
        postList = (LandingPageRecyclerView) findViewById(R.id.landing_page_post_list);

        LinearLayoutManager landingPageLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        postList.setLayoutManager(landingPageLayoutManager);

        PostListAdapter postListAdapter;
        postListAdapter = new PostListAdapter(this.currentPostList, true, PostListAdapter.PostListAdapterType.VERTICAL, vertical);

        postList.setAdapter(postListAdapter);

        // The matching index maps to a scroll target: 0 gives 0, 1 and 2 give 1, and any higher
        // index i gives i - 2, e.g. a match at 7 scrolls to 5. A post with a null name throws
        // here, and that is caught and logged.
        if (restoreState) {
            try {
                // Process back-stack posts and scroll to correct position
                int stackPosition = 0;
                for (int i=0;i<postItems.size();i++) {
                    if (postItems.get(i).getName().equals(topArticleName)) {
                        stackPosition = i;
                        break;
                    }
                }
                if (stackPosition==1) {
                    postList.scrollToPosition(1);
                } else if (stackPosition==2) {
                    postList.scrollToPosition(1);
                } else if (stackPosition<2) {
                    postList.scrollToPosition(0);
                } else {
                    postList.scrollToPosition(stackPosition - 2);
                }

            } catch(Exception e) {
                Log.e(TAG, "Error obtaining backstack position");
            }
        }

        // Complete Post Load
        ((SwipeRefreshLayout) findViewById(R.id.landing_page_swipe_layout)).setRefreshing(false);
        toggleLandingPageLoadingSpinner(false);
    }

    /**
     * Showing the failure screen also hides the loading spinner and empties the list; hiding it
     * touches only the three failure views.
     */
    public void displayDataFailedScreen(boolean show) {
        if (show) {
            findViewById(R.id.text_failed_to_load_data).setVisibility(View.VISIBLE);
            findViewById(R.id.image_reload_attempt_spinner).setVisibility(View.VISIBLE);
            findViewById(R.id.text_retry_load_landing_page_data).setVisibility(View.VISIBLE);
            toggleLandingPageLoadingSpinner(false);
            clearPosts();
        } else {
            findViewById(R.id.text_failed_to_load_data).setVisibility(View.GONE);
            findViewById(R.id.image_reload_attempt_spinner).setVisibility(View.GONE);
            findViewById(R.id.text_retry_load_landing_page_data).setVisibility(View.GONE);
        }
    }

    /**
     * Swaps in an adapter over a new empty list and leaves currentPostList as it was.
     */
    public void clearPosts() {
        ((LandingPageRecyclerView) findViewById(R.id.landing_page_post_list)).setAdapter(new PostListAdapter(new ArrayList<PostItem>(), false, PostListAdapter.PostListAdapterType.VERTICAL, ""));
    }

    public ArrayList<PostItem> getCurrentPostList() {
        return currentPostList;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public String getVertical() {
        return vertical;
    }

    /**
     * Wires refresh and retry, hides the failure screen and adds the paging listener.
     * articlesPerSection is read once here, so paging keeps that value until the view attaches
     * again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ((SwipeRefreshLayout) findViewById(R.id.landing_page_swipe_layout)).setOnRefreshListener(this);

        findViewById(R.id.image_reload_attempt_spinner).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                displayDataFailedScreen(false);
                toggleLandingPageLoadingSpinner(true);
                fetchLandingPagePosts(null);
            }
        });

        displayDataFailedScreen(false);

        final int articlesPerSection = getArticlesPerSection();

        postList = (LandingPageRecyclerView) findViewById(R.id.landing_page_post_list);
        postList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the list reaches its bottom
                if (!recyclerView.canScrollVertically(1) && !loadingNextPage) {
                    loadingNextPage = true;
                    currentPage++;

                    NetworkRequestController.fetchLandingPagePosts(new ResultCallback<String>() {
                        @Override
                        public void onResponse(final String data) {
                            CentralizedDataStore.storeLandingPagePostsInLocalCache(landingPageItem.getVerticalId(), data);
                            // The parsed page is appended 1500 ms later, and only then is
                            // loadingNextPage cleared, so no other page is requested in the
                            // meantime.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayList<PostItem> postItems = ModelParser.getInstance().buildPostItems(data);
                                    PostListAdapter postListAdapter = (PostListAdapter) postList.getAdapter();
                                    postListAdapter.addPostItems(postItems);
                                    loadingNextPage = false;
                                }
                            }, 1500);
                        }

                        @Override
                        public void onFailure(String errorResponse) {
                            Util.toast("Problem loading more posts.  Check Network connection");
                            // The next try at the bottom asks for this page again.
                            currentPage--;
                            loadingNextPage = false;
                        }
                    }, landingPageItem.getVerticalId(), currentPage, articlesPerSection, 1, NetworkManager.FULL_DATA_HEADER);

                }
            }
        });
    }

    /**
     * Falls back to 10 when the "Articles Per Section" setting is missing or not a whole number,
     * e.g. "15" gives 15 and "abc" gives 10.
     */
    public int getArticlesPerSection() {
        int articlesPerSection = 10;
        try {
            articlesPerSection = Integer.parseInt(SettingsListAdapter.getSettingsValue("Articles Per Section"));
        } catch (Exception e) {}
        return articlesPerSection;
    }

    /**
     * Redraws the current adapter; if there is no list view or no adapter yet, the exception is
     * caught and logged.
     */
    public void updateState() {
        try {
            LandingPageRecyclerView recyclerView = (LandingPageRecyclerView) findViewById(R.id.landing_page_post_list);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "Failed to update colors");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (postList!=null)
            postList.removeAllViews();
        super.onDetachedFromWindow();
    }

    /**
     * Pull-to-refresh passes a null webUrls, so it always fetches page 1 from the network.
     */
    @Override
    public void onRefresh() {
        fetchLandingPagePosts(null);
    }
}
