/*
 * Stand-in for the JW Player video host (not served by any registry): the fullscreen change event,
 * with only the getter calsato calls. The stand-in player has no fullscreen, so it never sends one.
 */
package com.longtailvideo.jwplayer.events;

public class FullscreenEvent {
    private final boolean fullscreen;

    public FullscreenEvent(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean getFullscreen() {
        return fullscreen;
    }
}
