/*
 * Receives fullscreen toggles from embedded web video. BRIDGE_SCRIPT relays each window message's
 * data.fullscreen to fullscreen(), which hops to the activity's UI thread. There it locks
 * orientation to landscape or portrait and hides or restores the system bars. setUiVisibility
 * picks the system UI flags by API level.
 */
package com.calsato.post.middleware;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.calsato.MainActivity;

public class JWPlayerJavascriptBridge {

    /**
     * The script calls Android.fullscreen, so it reaches this object only when the object is
     * exposed to the WebView under the name Android.
     */
    public static String BRIDGE_SCRIPT = "<script>" +
            "        function receiveMessage(event) {" +
            "        console.log(event.data.fullscreen);" +
            "        Android.fullscreen(event.data.fullscreen);" +
            "}" +
            "window.addEventListener('message', receiveMessage, false);" +
            "</script>";

    MainActivity context;

    public JWPlayerJavascriptBridge(MainActivity context) {
        this.context = context;
    }

    @JavascriptInterface
    public void fullscreen(final boolean fullscreen) {

        if (fullscreen) {

            // JavascriptInterface methods run on a WebView background thread, so orientation and
            // window changes are posted to the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setUiVisibility(context, false);
                }
            });
        } else {

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    setUiVisibility(context, true);

                }
            });
        }
    }

    private void setUiVisibility(AppCompatActivity activity, boolean visible) {
        int flags = 0;
        if (visible) {
            // SYSTEM_UI_FLAG_VISIBLE is 0, which clears every hide flag set earlier.
            flags = View.SYSTEM_UI_FLAG_VISIBLE;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                // Below KitKat, API 16 to 18 get only FULLSCREEN, while lower levels also get
                // LAYOUT_FULLSCREEN.
                if (shouldUseFlags()) {
                    flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
                } else{
                    flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
                // Navigation is hidden only when the device lacks a hardware back or home key. For
                // example, API 17 without a back key gets FULLSCREEN | HIDE_NAVIGATION.
                if(!hasBackKey || !hasHomeKey) {
                    flags = flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    if(shouldUseFlags()) {
                        flags = flags | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    }
                }
            }
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Returns false on API 16, 17 and 18, the Jelly Bean levels.
     */
    private boolean shouldUseFlags() {
        int apiVersion = Build.VERSION.SDK_INT;
        return apiVersion != Build.VERSION_CODES.JELLY_BEAN &&
                apiVersion != Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                apiVersion != Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
