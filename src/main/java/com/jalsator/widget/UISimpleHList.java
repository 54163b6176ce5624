/*
 * A horizontal UISimpleList: init moves the inherited content layout, set to horizontal, into a
 * HorizontalScrollView, and a new adapter first scrolls back to the left edge.
 */
package com.jalsator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class UISimpleHList extends UISimpleList
{
	protected HorizontalScrollView	m_uiContainer;

	public UISimpleHList(Context p_context)
	{
		this(p_context, null, 0);
	}

	public UISimpleHList(Context p_context, AttributeSet p_attrs)
	{
		this(p_context, p_attrs, 0);
	}

	public UISimpleHList(Context p_context, AttributeSet p_attrs, int p_defStyle)
	{
		super(p_context, p_attrs, p_defStyle);
	}

	@Override
	public void setAdapter(ListAdapter p_value)
	{
		if (p_value != m_adapter)
		{
			// Only for a different adapter object, so the old content's scroll offset is not
			// carried over; setting the same one again keeps the position.
			m_uiContainer.scrollTo(0, 0);

			super.setAdapter(p_value);
		}
	}

	@Override
	protected void init()
	{
		super.init();

		Context ctx = getContext();
		FrameLayout.LayoutParams param = null;

		// clean up our current children
		removeAllViews();

		// modify the inner content
		m_uiContent.setOrientation(LinearLayout.HORIZONTAL);

		// wrap the content in a horizontal scroll container
		m_uiContainer = new HorizontalScrollView(ctx);

		// The scroll view fills this view; m_uiContent becomes its only child.
		param = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
		m_uiContainer.setLayoutParams(param);
		m_uiContainer.addView(m_uiContent);

		// then add the container to this view
		addView(m_uiContainer);
	}
}
