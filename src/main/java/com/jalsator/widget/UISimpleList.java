package com.jalsator.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.jalsator.delegates.ItemClickedHandler;

/**
 * A list that does not scroll: every row of its adapter is built at once and stacked in
 * m_uiContent, for use inside a scrolling view. Rebuilt whenever the adapter's data changes.
 */
public class UISimpleList extends UIComponent
{
	// No field initializers: init() runs from the UIComponent constructor, before they would, and
	// they would overwrite what init() set.
	protected ListAdapter			m_adapter;
	protected LinearLayout			m_uiContent;
	protected ItemClickedHandler	m_itemClickedHandler;
	protected DataSetObserver		m_observer;
	
	public UISimpleList(Context p_context)
	{
		this(p_context, null, 0);
	}
	
	public UISimpleList(Context p_context, AttributeSet p_attrs)
	{
		this(p_context, p_attrs, 0);
	}
	
	public UISimpleList(Context p_context, AttributeSet p_attrs, int p_defStyle)
	{
		super(p_context, p_attrs, p_defStyle);
	}
	
	public void setAdapter(ListAdapter p_value)
	{
		if (m_adapter != null && m_observer != null)
		{
			m_adapter.unregisterDataSetObserver(m_observer);
		}
		
		m_adapter = p_value;
		
		if (m_adapter != null)
		{
			if (m_observer == null)
			{
				m_observer = new DataSetObserver()
				{
					@Override
					public void onChanged()
					{
						render();
					}
				};
			}
			m_adapter.registerDataSetObserver(m_observer);
		}
		
		render();
	}
	
	/**
	 * The handler hears this list, the row view and its position when a row is clicked.
	 */
	public void setItemClickedHandler(ItemClickedHandler p_handler)
	{
		m_itemClickedHandler = p_handler;
	}
	
	@Override
	protected void init()
	{
		super.init();
		
		m_uiContent = new LinearLayout(getContext());
		m_uiContent.setOrientation(LinearLayout.VERTICAL);
		m_uiContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		addView(m_uiContent);
	}
	
	protected void render()
	{
		m_uiContent.removeAllViews();
		
		if (m_adapter == null)
		{
			return;
		}
		
		for (int i = 0; i < m_adapter.getCount(); i++)
		{
			final int index = i;
			final View row = m_adapter.getView(i, null, m_uiContent);
			
			row.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p_view)
				{
					if (m_itemClickedHandler != null)
					{
						m_itemClickedHandler.onItemClicked(UISimpleList.this, row, index);
					}
				}
			});
			
			m_uiContent.addView(row);
		}
	}
}
