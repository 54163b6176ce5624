/*
 * Loads remote images into ImageViews with Picasso and honours the wifi-only download setting read
 * through SettingsListAdapter. An image is either resized to a 200x200 centre crop without the
 * memory cache, or fitted to the view's measured size. The result is reported as true or false
 * through an optional callback. An empty URL, a load blocked by the wifi rule, or an exception
 * during setup leaves the callback uncalled.
 */
package com.calsato.tools;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.calsato.R;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.settings.SettingsListAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageManager {

    public static final String TAG = ImageManager.class.getCanonicalName();

    /**
     * Returns a new instance on every call; the class holds no state.
     */
    public static ImageManager getInstance() {
        return new ImageManager();
    }

    /**
     * Load an image into the specified ImageView
     * @param context
     * @param url
     * @param imageView
     */
    public void loadImage(final Context context, String url, ImageView imageView, final ResultCallback<Boolean> callback, boolean fitHeight) {
        // A null or empty URL only logs an error and returns.
        if (url != null && !url.equals("")) {

            // Check for download images over wifi settings
            boolean loadOnWifiOnly = (!SettingsListAdapter.getSettingsValue("Download images over Wifi Only").equals("") && !SettingsListAdapter.getSettingsValue("Download images over Wifi Only").equals("false"));


            // && binds tighter than ||, so the image loads when the rule is off or the device is
            // on wifi. Otherwise nothing happens and no callback fires.
            if (loadOnWifiOnly && Util.isOnWifi() || !loadOnWifiOnly) {

                try {
                    RequestCreator requestCreator;
                    // MemoryPolicy.NO_CACHE makes Picasso skip both reading and storing the memory
                    // cache for these 200x200 crops. fit() instead waits until the ImageView has
                    // been measured.
                    if (!fitHeight) {
                        requestCreator = Picasso.with(context)
                                .load(url)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .placeholder(R.drawable.image_placeholder)
                                .resize(200, 200)
                                .centerCrop();
                    } else {
                        requestCreator = Picasso.with(context)
                                .load(url)
                                .placeholder(R.drawable.image_placeholder)
                                .fit()
                                .centerCrop();
                    }



                    // Picasso calls onSuccess or onError once the request finishes, and each
                    // checks the optional callback for null.
                    requestCreator.into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onResponse(true);
                            }
                        }

                        @Override
                        public void onError() {
                            if (callback != null) {
                                callback.onResponse(false);
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while building the request is only logged, and the
                    // callback is not called.
                    Log.e(TAG, "Exception loading image: " + e.getMessage());
                }
            }
        } else {
            Log.e(TAG, "Image path is empty");
        }
    }
}
