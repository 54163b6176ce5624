/*
 * Stand-in for the JW Player video host (not served by any registry): an ad event, with only the
 * getters calsato calls. The stand-in player plays no ads, so it never sends one.
 */
package com.longtailvideo.jwplayer.events;

public class AdRequestEvent {
    private final String tag;

    public AdRequestEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
