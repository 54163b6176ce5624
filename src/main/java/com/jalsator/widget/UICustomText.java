/*
 * A TextView that, when built from XML, loads a typeface from the app's assets under fonts/ using
 * the file name in its fontFace attribute.
 */
package com.jalsator.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class UICustomText extends TextView {
    private static final String TAG = "TextView";

    /**
     * Built in code there are no attributes, so the default typeface stays.
     */
    public UICustomText(Context context) {
        super(context);
    }

    public UICustomText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeFace(context, attrs);
    }

    public UICustomText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeFace(context, attrs);
    }

    /**
     * attrs must be non-null. A missing attribute leaves the default typeface, and a failed load,
     * such as a file absent from assets, is only logged. Example: fontFace "Serif.ttf" loads
     * fonts/Serif.ttf.
     */
    private void setTypeFace(Context context, AttributeSet attrs) {
        String namespace = "http://schemas.android.com/apk/res/com.jalsator";
        String fontFace = attrs.getAttributeValue(namespace, "fontFace");

        if (fontFace != null) {
            try {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFace);

                this.setTypeface(tf);
            }
            catch (Exception e) {
                Log.e(TAG, "Could not get typeface: " + e.getMessage());
            }
        }
    }
}
