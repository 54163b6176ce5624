/*
 * Stand-in for the JW Player video host (not served by any registry): one playlist item built the
 * way calsato builds it (title, media file, poster image, ad schedule).
 */
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.ads.AdBreak;

import java.util.List;

public class PlaylistItem {
    private final String title;
    private final String file;
    private final String image;
    private final List<AdBreak> adSchedule;

    private PlaylistItem(Builder builder) {
        title = builder.title;
        file = builder.file;
        image = builder.image;
        adSchedule = builder.adSchedule;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;
        private String file;
        private String image;
        private List<AdBreak> adSchedule;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder image(String image) {
            this.image = image;
            return this;
        }

        public Builder adSchedule(List<AdBreak> adSchedule) {
            this.adSchedule = adSchedule;
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }
    }
}
