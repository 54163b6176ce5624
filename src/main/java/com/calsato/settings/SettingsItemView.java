/*
 * FrameLayout with no added behavior, used as the root view of each inflated settings row.
 */
package com.calsato.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SettingsItemView extends FrameLayout {

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
