/*
 * Stand-in for the JW Player video host (not served by any registry): the ad listener types
 * calsato implements.
 */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.AdErrorEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;

public interface AdvertisingEvents {
    interface OnAdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    interface OnAdImpressionListener {
        void onAdImpression(AdImpressionEvent adImpressionEvent);
    }

    interface OnAdRequestListener {
        void onAdRequest(AdRequestEvent adRequestEvent);
    }

    interface OnAdPlayListener {
        void onAdPlay(AdPlayEvent adPlayEvent);
    }
}
