package com.calsato.post;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Defines and manages the post list cell view
 */
public class PostItemListView extends FrameLayout {

    public PostItemListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PostItemListView(final Context context ){
        super(context);
    }
}
