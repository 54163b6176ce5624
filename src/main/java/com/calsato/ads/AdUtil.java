package com.calsato.ads;

import android.widget.FrameLayout;

import com.calsato.components.middlewear.ResultCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Display ads (Google Publisher ads). An ad unit is getAdRoot() + obtainAdRoute(vertical) + a
 * location; the routes come from the ad-path table the API serves (ads/iphone/), which
 * MainActivityBaseView copies into adPathMap at start-up.
 */
public class AdUtil {
    private static final String DEFAULT_ROUTE_KEY = "default";

    /** Set when the ad-path answer allows house ads to fill unsold slots. */
    public static boolean allowFallback = false;
    public static Map<String, String> adPathMap = new HashMap<>();

    public enum DisplayAdSize { BANNER, RECTANGLE }

    /**
     * Sizes the ad view, tags it with its slot on the screen and adds it to the parent; the
     * callback (may be null) hears whether an ad arrived. Returns the same view for loadAd.
     */
    public static PublisherAdView insertStaticAd(PublisherAdView adView, FrameLayout parent, DisplayAdSize size, int slot, final ResultCallback<Boolean> callback) {
        adView.setAdSizes(size == DisplayAdSize.BANNER ? AdSize.BANNER : AdSize.MEDIUM_RECTANGLE);
        adView.setTag(slot);
        if (callback != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    callback.onResponse(true);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    callback.onFailure(false);
                }
            });
        }
        parent.addView(adView);
        return adView;
    }

    /**
     * The served ad-path table holds each vertical's whole path, root included, so nothing is put
     * in front of a route.
     */
    public static String getAdRoot() {
        return "";
    }

    /** The served path of the vertical, else the table's default path, else "". */
    public static String obtainAdRoute(String vertical) {
        if (adPathMap.containsKey(vertical)) {
            return adPathMap.get(vertical);
        }
        return adPathMap.containsKey(DEFAULT_ROUTE_KEY) ? adPathMap.get(DEFAULT_ROUTE_KEY) : "";
    }

    /** Requests an ad for the unit, targeted by type, position, the post's ad tags and categories (both may be null). */
    public static void loadAd(PublisherAdView adView, String adUnitPath, String type, String position, String adTags, HashSet<String> categories) {
        if (adView.getAdUnitId() == null) {
            adView.setAdUnitId(adUnitPath);
        }
        PublisherAdRequest.Builder request = new PublisherAdRequest.Builder()
                .addCustomTargeting("type", type)
                .addCustomTargeting("pos", position);
        if (adTags != null && !adTags.isEmpty()) {
            request.addCustomTargeting("tags", adTags);
        }
        if (categories != null && !categories.isEmpty()) {
            request.addCustomTargeting("categories", new ArrayList<>(categories));
        }
        if (allowFallback) {
            request.addCustomTargeting("houseads", "1");
        }
        adView.loadAd(request.build());
    }
}
