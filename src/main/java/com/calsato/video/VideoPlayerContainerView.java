/*
 * Hosts a JW Player inside a frame layout. renderVideoContainer turns an embed URL into a media
 * id, inflates and sizes a player, and attaches ad and fullscreen listeners. It then fetches the
 * media JSON and, on the global handler, loads one playlist item with a VAST ad break at its
 * start. destroy, pause, resume and reload look up a player by the id playerView and skip the call
 * when none is found. The static templates are shared by every instance and are refilled from
 * string resources on each response.
 */
package com.calsato.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.network.NetworkManager;
import com.calsato.tools.Util;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.AdErrorEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerContainerView extends FrameLayout {
    public static final String TAG = "VIDEO_PLAYER_VIEW";
    /**
     * Static, so each response handler overwrites it for all containers; it holds no value until
     * the first response arrives.
     */
    static String IMAGE_TEMPLATE;

    static String PREROLL_TAG = "pre";
    static String TEST_VIDEO = "http://playertest.longtailvideo.com/adaptive/bipbop/gear4/prog_index.m3u8";
    static String VIDEO_ID_TEMPLATE;
    /**
     * Passed as written as the VAST tag for the start break; this code substitutes none of the
     * double-underscore placeholders.
     */
    String MOBILE_AD_TAG = "https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/NETWORK_CODE/Apps/Smartphone&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&url=__referrer__&description_url=__page-url__&correlator=__timestamp__&custom_params=__item-tags__&vid=__item-mediaid__";
    WebView videoView;

    public VideoPlayerContainerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or empty URL does nothing; each other call inflates and adds a further player to this
     * container.
     */
    public void renderVideoContainer(final String origUrl) {
        //double check the input
        if (origUrl != null && !origUrl.equals("")) {
            final String videoID = origUrl.replace("https://", "").replace("content.", "").replace("jwplatform.", "").replace("com", "").replace("/players/", "").replace("\"", "").split("-")[0];
            final JWPlayerView playerView = (JWPlayerView)LayoutInflater.from(getContext()).inflate(R.layout.jw_player_view, null);
            //setting the parameters
            ViewGroup.LayoutParams params = playerView.getLayoutParams();
            // The view was inflated with no parent, so these full-width params with a fixed height
            // of 600 pixels replace any it had.
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 600);
            playerView.setLayoutParams(params);
            addView(playerView);
            // The ad listeners only log; they do not change playback.
            playerView.addOnAdErrorListener(new AdvertisingEvents.OnAdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    Log.e(TAG, adErrorEvent.getMessage());
                    Log.e(TAG, adErrorEvent.getTag());
                }
            });

            playerView.addOnAdImpressionListener(new AdvertisingEvents.OnAdImpressionListener() {
                @Override
                public void onAdImpression(AdImpressionEvent adImpressionEvent) {
                    Log.e(TAG, "Ad impression: " + adImpressionEvent.getAdSystem());
                    Log.e(TAG, "Ad impression: " + adImpressionEvent.getAdTitle());
                }
            });

            playerView.addOnAdRequestListener(new AdvertisingEvents.OnAdRequestListener() {
                @Override
                public void onAdRequest(AdRequestEvent adRequestEvent) {
                    Log.e(TAG, "Ad request: " + adRequestEvent.getTag());
                }
            });

            playerView.addOnAdPlayListener(new AdvertisingEvents.OnAdPlayListener() {
                @Override
                public void onAdPlay(AdPlayEvent adPlayEvent) {
                    Log.e(TAG, "Ad request: " + adPlayEvent.getTag());
                }
            });
            // Appends the id to the media URL resource and passes a timeout of 5000 and an empty
            // header map. The player is touched only in the runnable posted to the global handler.
            NetworkManager.newInstance().makeGetRequest(Util.getString(R.string.video_media_url) + videoID, 5000, new ResultCallback<String>() {
                @Override
                public void onResponse(final String data) {
                    CalsatoApplication.getGlobalHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("VIDEO_PLAYER_VIEW", videoID);
                            try {
                                //grab variables
                                JSONObject jsonObject = new JSONObject(data);
                                String videoTitle = jsonObject.optString("title");
                                String videoUrl = null;
                                // Re-read from resources on every response, so they always match
                                // the current resource values.
                                VIDEO_ID_TEMPLATE = Util.getString(R.string.video_id_template);
                                IMAGE_TEMPLATE = Util.getString(R.string.video_poster_url_template);
                                try {
                                    // If playlist, its first entry, sources or the first source is
                                    // missing, an opt call returns null and the next call throws,
                                    // which selects the template fallback. A present source with
                                    // no "file" yields an empty string instead.
                                    videoUrl = jsonObject.optJSONArray("playlist").optJSONObject(0).optJSONArray("sources").optJSONObject(0).optString("file");
                                } catch (Exception e) {
                                    //if the playlist has no source, build the url from the id template
                                    videoUrl = VIDEO_ID_TEMPLATE.replace("{id}", videoID);
                                }
                                Log.e(TAG, "(self.videoID)");
                                // Fills the literal "(self.videoID)" placeholder with the id, then
                                // removes any ".m3u8" suffix text.
                                String videoImgUrl = IMAGE_TEMPLATE.replace("(self.videoID)", videoID).replace(".m3u8", "");
                                Log.e(TAG, videoImgUrl);
                                // One break at offset "start", so the ad plays before the content.
                                AdBreak adBreak = new AdBreak("start", AdSource.VAST, MOBILE_AD_TAG);
                                List<AdBreak> breakList = new ArrayList<>();
                                breakList.add(adBreak);
                                //load video
                                PlaylistItem item = new PlaylistItem.Builder().title(videoTitle)
                                        .file(videoUrl)
                                        .image(videoImgUrl)
                                        .adSchedule(breakList).build();
                                playerView.load(item);

                            } catch (JSONException jsEx) {
                                // Only JSON parse failures reach here; the user sees a toast and
                                // the player stays unloaded.
                                Util.toast("VIDEO FAILURE: Could not load video " + jsEx.toString());
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                    // A failed request is only logged, and no item is loaded.
                    Log.e("VIDEO FAILURE", error);
                }
            }, new HashMap<String, String>());

            playerView.addOnFullscreenListener(new VideoPlayerEvents.OnFullscreenListener() {
                @Override
                public void onFullscreen(FullscreenEvent fullscreenEvent) {
                    // Entering fullscreen sets this to false and leaving it sets it back to true.
                    setFitsSystemWindows(!fullscreenEvent.getFullscreen());
                }
            });
        }
    }

    public void destroy() {
        // Stops playback only; the view stays attached to the container.
        JWPlayerView playerView = (JWPlayerView) findViewById(R.id.playerView);
        if (playerView != null)
            playerView.stop();
    }

    public void pause() {
        JWPlayerView playerView = (JWPlayerView) findViewById(R.id.playerView);
        if (playerView != null)
            playerView.pause();
    }

    public void resume() {
        JWPlayerView playerView = (JWPlayerView) findViewById(R.id.playerView);
        if (playerView != null)
            playerView.onResume();
    }

    public void reload() {
        JWPlayerView playerView = (JWPlayerView) findViewById(R.id.playerView);
        // Reloads just the first playlist item, and only when the playlist is non-empty.
        if (playerView != null && playerView.getPlaylist().size() > 0)
            playerView.load(playerView.getPlaylist().get(0));
    }


}
