/*
 * Stand-in for the JW Player video host (not served by any registry): one scheduled ad break (when,
 * from which source, which ad tag). The stand-in player plays no ads.
 */
package com.longtailvideo.jwplayer.media.ads;

public class AdBreak {
    private final String offset;
    private final AdSource source;
    private final String tag;

    public AdBreak(String offset, AdSource source, String tag) {
        this.offset = offset;
        this.source = source;
        this.tag = tag;
    }
}
