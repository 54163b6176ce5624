/*
 * Stand-in for the JW Player video host (not served by any registry): one scheduled ad break (when,
 * from which source, which ad tag). The stand-in player plays no ads, so it keeps none of them.
 */
package com.longtailvideo.jwplayer.media.ads;

public class AdBreak {
    public AdBreak(String offset, AdSource source, String tag) {
    }
}
