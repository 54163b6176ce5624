/*
 * A FrameLayout that adds no behaviour and offers only the two-argument constructor used when
 * inflating from XML.
 */
package com.calsato.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SplashScreenView extends FrameLayout {

    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
