/*
 * Stand-in for the JW Player video host (not served by any registry): an ad event, with only the
 * getters calsato calls. The stand-in player plays no ads, so it never sends one.
 */
package com.longtailvideo.jwplayer.events;

public class AdErrorEvent {
    private final String message;
    private final String tag;

    public AdErrorEvent(String message, String tag) {
        this.message = message;
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }

    public String getTag() {
        return tag;
    }
}
