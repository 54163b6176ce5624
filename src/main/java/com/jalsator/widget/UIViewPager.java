/*
 * ViewPager whose touch handling can be switched off, with its offscreen page limit, page margin
 * and fading edge read from XML attributes. Both constructors call init, which turns touch on;
 * setEnabled then gates both touch methods.
 */
package com.jalsator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ixnovan.app.R;

public class UIViewPager extends ViewPager {
	
	protected boolean m_enabled;
	
	public UIViewPager(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
		
		TypedArray a =  p_context.obtainStyledAttributes(p_attrs, R.styleable.UIViewPager);
		this.setOffscreenPageLimit(a.getInt(R.styleable.UIViewPager_offscreenPageLimit, 1));
		this.setPageMargin(a.getDimensionPixelOffset(R.styleable.UIViewPager_pageMargin, 1));
		this.setHorizontalFadingEdgeEnabled(a.getBoolean(R.styleable.UIViewPager_fadingEdgeLength, false));
		this.setFadingEdgeLength(a.getDimensionPixelOffset(R.styleable.UIViewPager_fadingEdgeLength, 0));
		a.recycle();
		
		this.init();
		
	}
	
	public UIViewPager(Context p_context) {
		super(p_context, null);
		this.init();
	}
	
	public boolean getEnabled() {
		return m_enabled;
	}
	/**
	 * Sets only the touch gate; the View's own enabled state is left as is.
	 */
	public void setEnabled(boolean p_value) {
		m_enabled = p_value;
	}
	
	public void remove() {
		
		if(this.getParent() != null) {
			((ViewGroup)this.getParent()).removeView(this);
		}
		
	}
	
	protected void init() {
		m_enabled = true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent p_event) {
		// When off, the pager neither intercepts nor consumes touches, so they go to its children
		// or parent.
		return (m_enabled) ? super.onInterceptTouchEvent(p_event) : false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent p_event) {
		return (m_enabled) ? super.onTouchEvent(p_event) : false;
	}

}
