/*
 * Hosts a horizontal pager of landing pages, one per navigation item, and reacts to page changes.
 * populateLandingPageCarousel, reached through setLandingPages, builds the adapter and the
 * selection listener; setIndex then moves to a page and runs that listener's selection work at
 * once. On each selection the toolbar title, the static last title and analytics are updated. The
 * page's LandingPageItemView, found by its tag, is refilled from the local cache when offline or
 * redrawn when online. Page 0 also gets one featured post placed at list index 2.
 */
package com.calsato.landingpage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.components.ux.SpecialEventsView;
import com.calsato.navigation.model.NavigationItem;
import com.calsato.network.NetworkManager;
import com.calsato.network.NetworkRequestController;
import com.calsato.persistence.CentralizedDataStore;
import com.calsato.post.model.PostItem;
import com.calsato.tools.ModelParser;
import com.calsato.tools.Util;

import java.util.ArrayList;

import org.json.JSONObject;

public class LandingPageCarouselView extends FrameLayout {

    private final String TAG = LandingPageCarouselView.class.toString();

    LandingPagePager landingPagePager;
    /**
     * Vertical name of the most recently selected page, shared by all instances; it stays "home"
     * until a page is selected.
     */
    public static String lastVerticalTitle = "home";

    /**
     * Featured post for the first page, fetched once per carousel; later selections of page 0
     * reuse it instead of asking the network again.
     */
    PostItem firstVideoPost = null;

    /**
     * Static, so every carousel instance shares the last list passed to setLandingPages.
     */
    static ArrayList<NavigationItem> landingPageItems;

    public LandingPageCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses landingPagePager, which populateLandingPageCarousel sets, so this must run after that
     * method. After moving the pager it calls the stored listener's onPageSelected directly, so
     * the title, analytics and post refresh run for index right away.
     */
    public void setIndex(int index) {
        ((LandingPagePager) findViewById(R.id.landing_page_pager)).setCurrentItem(index);

        if (landingPagePager.getPageChangeListener()!=null) {
            landingPagePager.getPageChangeListener().onPageSelected(index);
        }

    }

    /**
     * Keeps the items for getLandingPageItems, then builds the pager; a selectedIndex of -1 leaves
     * the pager on its default page.
     */
    public void setLandingPages(ArrayList<NavigationItem> landingPageItems, int selectedIndex, ArrayList<String> webUrls) {
        this.landingPageItems = landingPageItems;
        populateLandingPageCarousel(landingPageItems, webUrls, selectedIndex);
    }

    public void populateLandingPageCarousel(
            final ArrayList<NavigationItem> landingPageItems,
            ArrayList<String> webUrls, 
            int initialPageIndex
    ) {
        landingPagePager = (LandingPagePager) findViewById(R.id.landing_page_pager);
        // Keeps one page on each side of the current one alive, so neighbours are instantiated and
        // start fetching their posts before they are shown.
        landingPagePager.setOffscreenPageLimit(1);
        final LandingPagePagerAdapter landingPagePagerAdapter =
                new LandingPagePagerAdapter(getContext(), landingPageItems, webUrls);

        landingPagePager.setAdapter(landingPagePagerAdapter);

        // LandingPagePager also stores this listener, which is how setIndex can call
        // onPageSelected itself.
        landingPagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Ignores positions past the end of the item list, e.g. position 5 when there are
                // five items.
                if (position>=landingPageItems.size())
                    return;

                // Page Title
                CalsatoApplication.getGlobalActivity().getMainActivityBaseView()
                        .setToolbarText(landingPageItems.get(position).getVerticalName());

                lastVerticalTitle = landingPageItems.get(position).getVerticalName();

                AnalyticsManager.getInstance().track(new PageViewTrack("River::"+landingPageItems.get(position).getVerticalId()));

                if (!NetworkManager.isNetworkAvailable()) {
                    Util.toast("Offline mode");
                }

                // The tag matches the one LandingPagePagerAdapter sets in instantiateItem; the
                // result is null when that page has not been instantiated.
                LandingPageItemView landingPageItemView = (LandingPageItemView) findViewWithTag("LandingPage:"+landingPageItems.get(position).getVerticalId());

                // Offline, the posts come from the local cache for this vertical; online, the
                // existing adapter is only told to redraw.
                if (!NetworkManager.isNetworkAvailable()) {
                    // Obtain offline vertical posts from cache
                    String offlinePostData = CentralizedDataStore.obtainLandingPagePostsFromLocalCache(landingPageItems.get(position).getVerticalId(), null);
                    if (landingPageItemView!=null) {
                        landingPageItemView.setPostItems(ModelParser.getInstance().buildPostItems(offlinePostData), false, false);
                    }
                } else {
                    if (landingPageItemView!=null)
                        landingPageItemView.updateState();
                }

                // The first page gets the featured post at index 2, its third slot; setPostItem
                // replaces it only when the list already holds at least three posts.
                if (position==0) {
                    // Place the featured post into the third slot of the first page
                    if (firstVideoPost==null) {

                        String articleId = "harvard-scientists-oumuamua-interstellar-object-alien-spacecraft-solar-sail-2018-11";

                        // The response is parsed into a post, stored in firstVideoPost, put into
                        // page 0's list and redrawn; a parse error or a missing page view is
                        // caught and only logged.
                        NetworkRequestController.fetchSinglePost(articleId, new ResultCallback<String>() {
                            @Override
                            public void onResponse(String data) {
                                try {
                                    JSONObject articleJson = new JSONObject(data);
                                    firstVideoPost = ModelParser.getInstance().buildPostItem(articleJson, true);
                                    LandingPageItemView landingPageItemView = (LandingPageItemView) findViewWithTag("LandingPage:"+landingPageItems.get(0).getVerticalId());
                                    landingPageItemView.setPostItem(firstVideoPost, 2);
                                    landingPageItemView.updateState();
                                } catch(Exception e) {
                                    Log.e(TAG, "post_error");
                                }
                            }

                            @Override
                            public void onFailure(String errorResponse) {
                                Log.e(TAG, "post_error");
                            }
                        }, NetworkManager.FULL_DATA_HEADER);
                    } else if (landingPageItemView!=null) {
                        landingPageItemView.setPostItem(firstVideoPost, 2);
                        landingPageItemView.updateState();
                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A swipe is counted when the user starts dragging, not when a page settles.
                if (state==ViewPager.SCROLL_STATE_DRAGGING) {
                    AnalyticsManager.getInstance().track(new PageViewTrack("LANDING PAGE SWIPE"));
                }
            }
        });

        // -1 means no initial page, so setIndex is skipped and the pager keeps its default item.
        if (initialPageIndex!=-1) {
            setIndex(initialPageIndex);
        }
    }

    /**
     * Asks SpecialEventsView for posts tagged "video" from nine fixed verticals and passes the
     * result on to callback.
     */
    public void fetchVideoData(final ResultCallback<ArrayList<PostItem>> callback) {
        Bundle routerData = new Bundle();
        ArrayList<String> tags = new ArrayList<String>();
        tags.add("video");

        ArrayList<String> verticals = new ArrayList<String>();
        verticals.add("home");
        verticals.add("latest");
        verticals.add("thewire");
        verticals.add("sai");
        verticals.add("media");
        verticals.add("thelife");
        verticals.add("market");
        verticals.add("sports");
        verticals.add("science");

        routerData.putStringArrayList("TAGS", tags);
        routerData.putStringArrayList("SOURCE_VERTICALS", verticals);
        SpecialEventsView.obtainSpecialEventData(tags, verticals,
            callback, 1, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        cleanup();
        super.onDetachedFromWindow();
    }

    /**
     * Returns the list shared by all instances, which is null until setLandingPages has run.
     */
    public ArrayList<NavigationItem> getLandingPageItems() {
        return landingPageItems;
    }

    public void cleanup() {

    }

    public void init() {

    }
}
