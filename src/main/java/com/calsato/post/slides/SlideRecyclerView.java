/*
 * A RecyclerView subclass that adds only the constructor used when it is inflated from XML.
 */
package com.calsato.post.slides;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SlideRecyclerView extends RecyclerView{

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
