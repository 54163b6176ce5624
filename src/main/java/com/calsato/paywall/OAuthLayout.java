/*
 * A plain FrameLayout usable from XML layouts, adding no behaviour of its own.
 */
package com.calsato.paywall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OAuthLayout extends FrameLayout {

    public OAuthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
