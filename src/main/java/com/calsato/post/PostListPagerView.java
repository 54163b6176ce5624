/*
 * A ViewPager that keeps a reference to the most recently added page-change listener so other code
 * can fetch it, while the base class still notifies every listener.
 */
package com.calsato.post;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PostListPagerView extends ViewPager {

    ViewPager.OnPageChangeListener onPageChangeListener;

    public PostListPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
        // Only the latest listener is held here. An earlier one is overwritten, and removing a
        // listener does not clear this field.
        onPageChangeListener = listener;
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }
}
