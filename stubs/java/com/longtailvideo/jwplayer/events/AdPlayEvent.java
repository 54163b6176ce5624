/*
 * Stand-in for the JW Player video host (not served by any registry): an ad event, with only the
 * getters calsato calls. The stand-in player plays no ads, so it never sends one.
 */
package com.longtailvideo.jwplayer.events;

public class AdPlayEvent {
    private final String tag;

    public AdPlayEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
