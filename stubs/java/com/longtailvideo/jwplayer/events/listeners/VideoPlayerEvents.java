/*
 * Stand-in for the JW Player video host (not served by any registry): the player listener type
 * calsato implements.
 */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.FullscreenEvent;

public interface VideoPlayerEvents {
    interface OnFullscreenListener {
        void onFullscreen(FullscreenEvent fullscreenEvent);
    }
}
