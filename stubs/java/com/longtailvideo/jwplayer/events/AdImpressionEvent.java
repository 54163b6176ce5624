/*
 * Stand-in for the JW Player video host (not served by any registry): an ad event, with only the
 * getters calsato calls. The stand-in player plays no ads, so it never sends one.
 */
package com.longtailvideo.jwplayer.events;

public class AdImpressionEvent {
    private final String adSystem;
    private final String adTitle;

    public AdImpressionEvent(String adSystem, String adTitle) {
        this.adSystem = adSystem;
        this.adTitle = adTitle;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public String getAdTitle() {
        return adTitle;
    }
}
