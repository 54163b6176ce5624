/*
 * Passes the vertical offset to the callback on each scroll change.
 */
package com.calsato.components;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import com.calsato.components.middlewear.Callback;

/**
 * A nested scroll view that reports its vertical scroll position and never scrolls horizontally
 */
public class BaseScrollView extends NestedScrollView {

	public static String TAG = BaseScrollView.class.getCanonicalName();

	public Callback<Integer> onScrollListener;

	public BaseScrollView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	@Override
	protected void onScrollChanged( int l, int t, int oldl, int oldt ) {
		super.onScrollChanged( l, t, oldl, oldt );

		if ( onScrollListener != null ) {
			// t is the new vertical scroll offset in pixels, so a view scrolled down 240 pixels
			// reports 240. The horizontal values are dropped.
			onScrollListener.onExecute( t );
		}
	}

	@Override
	public boolean canScrollHorizontally( int direction ) {
		// This returns false for both directions, so callers asking whether a horizontal scroll is
		// possible always get no.
		return false;
	}

	public void setOnScrollListener( Callback<Integer> onScrollListener ) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected boolean onRequestFocusInDescendants( int direction, Rect previouslyFocusedRect ) {
		// Returning true reports that focus was taken without passing it to any child, so focus
		// requests do not reach descendants.
		return true;
	}
}
