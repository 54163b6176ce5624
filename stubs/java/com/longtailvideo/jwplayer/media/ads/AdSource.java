/*
 * Stand-in for the JW Player video host (not served by any registry): the ad source calsato names.
 */
package com.longtailvideo.jwplayer.media.ads;

public enum AdSource {
    VAST
}
