/*
 * One listener is held at a time: each setOnScrollListener call replaces it, and null stops the
 * reports.
 */
package com.jalsator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each change of its scroll position to one listener.
 */
public class UIScrollPane extends ScrollView
{
	public interface OnScrollListener
	{
		/**
		 * The first two values are the new scroll offsets in pixels, and the last two are the
		 * offsets before the change.
		 */
		public void onScrollChanged(int p_left, int p_top, int p_prevLeft, int p_prevTop);
	}
	
	protected OnScrollListener m_scrollListener;
	
	public UIScrollPane(Context p_context)
	{
		super(p_context);
	}
	
	public UIScrollPane(Context p_context, AttributeSet p_attrs)
	{
		super(p_context, p_attrs);
	}
	
	public UIScrollPane(Context p_context, AttributeSet p_attrs, int p_defStyle)
	{
		super(p_context, p_attrs, p_defStyle);
	}
	
	public void setOnScrollListener(OnScrollListener p_listener)
	{
		m_scrollListener = p_listener;
	}
	
	@Override
	protected void onScrollChanged(int p_left, int p_top, int p_prevLeft, int p_prevTop)
	{
		// The ScrollView's own handling runs first, so the listener hears positions the view has
		// already taken.
		super.onScrollChanged(p_left, p_top, p_prevLeft, p_prevTop);
		
		// With no listener set, the override does nothing beyond the ScrollView's default.
		if (m_scrollListener != null)
		{
			m_scrollListener.onScrollChanged(p_left, p_top, p_prevLeft, p_prevTop);
		}
	}
}
