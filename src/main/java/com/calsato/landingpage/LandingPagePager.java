/*
 * ViewPager that also remembers the listener most recently added, so
 * LandingPageCarouselView.setIndex can call its onPageSelected directly; earlier listeners still
 * get events from ViewPager.
 */
package com.calsato.landingpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LandingPagePager extends ViewPager {

    ViewPager.OnPageChangeListener pageChangeListener;

    public LandingPagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
        this.pageChangeListener = listener;
    }

    public ViewPager.OnPageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }
}
