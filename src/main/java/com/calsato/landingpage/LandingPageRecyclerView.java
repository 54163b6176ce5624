/*
 * RecyclerView subclass whose onScrolled only delegates to RecyclerView; LandingPageItemView casts
 * its post list to this type.
 */
package com.calsato.landingpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LandingPageRecyclerView extends RecyclerView {
    public LandingPageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
    }
}
