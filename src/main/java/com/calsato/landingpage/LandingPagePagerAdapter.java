/*
 * Turns the BASIC navigation items into pager pages, each a LandingPageItemView inflated from
 * landing_page_view. The constructor drops every other item type, so the count, titles and
 * positions all refer to the filtered list. instantiateItem tags each page with "LandingPage:"
 * plus its vertical id, which LandingPageCarouselView uses to find it. It then shows the page's
 * spinner and starts fetchLandingPagePosts with the cache list.
 */
package com.calsato.landingpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsato.R;
import com.calsato.navigation.model.NavigationItem;

import java.util.ArrayList;

public class LandingPagePagerAdapter extends PagerAdapter {
    Context context;

    ArrayList<NavigationItem> navigationItems;
    ArrayList<String> cacheList;

    public LandingPagePagerAdapter(Context ctx, ArrayList<NavigationItem> navigationItems, ArrayList<String> cacheList) {
        ArrayList<NavigationItem> officialNavigationItems = new ArrayList<>();

        for (NavigationItem navigationItem:navigationItems) {
            // Keeps BASIC items in their original order, e.g. items BASIC, other, BASIC become
            // pages 0 and 1.
            if (navigationItem.getVerticalType().equals(NavigationItem.VerticalType.BASIC)) {
                officialNavigationItems.add(navigationItem);
            }
        }
        this.navigationItems = officialNavigationItems;
        this.context = ctx;
        this.cacheList = cacheList;
    }

    @Override
    public int getCount() {
        return navigationItems.size();
    }

    public ArrayList<NavigationItem> getNavigationItems() {
        return navigationItems;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout's root must be a LandingPageItemView for the casts below; because
        // attachToRoot is false, the page is added to collection by hand.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.landing_page_view, collection, false);

        layout.setTag("LandingPage:" + navigationItems.get(position).getVerticalId());
        ((LandingPageItemView) layout).setLandingPageItem(navigationItems.get(position));
        collection.addView(layout);
        LandingPageItemView landingPageItemView = (LandingPageItemView) layout;

        landingPageItemView.toggleLandingPageLoadingSpinner(true);

        landingPageItemView.fetchLandingPagePosts(cacheList);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LandingPageItemView)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so an identity check
        // finds it.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return navigationItems.get(position).getVerticalName();
    }
}
