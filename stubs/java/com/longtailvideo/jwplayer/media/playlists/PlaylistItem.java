/*
 * Stand-in for the JW Player video host (not served by any registry): one playlist item built the
 * way calsato builds it (title, media file, poster image, ad schedule). The stand-in player plays
 * nothing, so only the title it shows is kept.
 */
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.ads.AdBreak;

import java.util.List;

public class PlaylistItem {
    private final String title;

    private PlaylistItem(Builder builder) {
        title = builder.title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder file(String file) {
            return this;
        }

        public Builder image(String image) {
            return this;
        }

        public Builder adSchedule(List<AdBreak> adSchedule) {
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }
    }
}
