/*
 * Stand-in for the JW Player video host (not served by any registry), only what calsato calls: a
 * plain player view that keeps the playlist it is given and shows the loaded item's title. It plays
 * no media and no ads, so the ad and fullscreen listeners it accepts are never called.
 */
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class JWPlayerView extends FrameLayout {
    private final List<PlaylistItem> playlist = new ArrayList<>();
    private final TextView titleView;

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        addView(titleView);
    }

    public void addOnAdErrorListener(AdvertisingEvents.OnAdErrorListener listener) {
    }

    public void addOnAdImpressionListener(AdvertisingEvents.OnAdImpressionListener listener) {
    }

    public void addOnAdRequestListener(AdvertisingEvents.OnAdRequestListener listener) {
    }

    public void addOnAdPlayListener(AdvertisingEvents.OnAdPlayListener listener) {
    }

    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
    }

    public void load(PlaylistItem item) {
        playlist.clear();
        playlist.add(item);
        titleView.setText(item.getTitle());
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public void stop() {
    }

    public void pause() {
    }

    public void onResume() {
    }
}
