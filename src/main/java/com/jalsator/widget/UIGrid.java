/*
 * A ListView that lays its rows out as a grid: the caller's adapter is stored, and on the next
 * measure after setAdapter or a configuration change it is wrapped in a GridAdapter built from the
 * measured width and the stored column, spacing and stretch settings. Setters store a value and,
 * once a GridAdapter exists, push it there and call recalculate. Getters prefer the GridAdapter's
 * value. A click on a renderer view reaches the item-click listener through the tag on that view.
 */
package com.jalsator.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnovan.app.R;
import com.jalsator.app.BaseApplication;

public class UIGrid extends ListView
{
	/**
	 * Same value, -1, as NOT_SET; setNumColumns accepts it as a column count, while widths and
	 * spacings use NOT_SET to mean none was given.
	 */
	public static final int				AUTO_FIT					= -1;
	public static final int				NOT_SET						= -1;
	/**
	 * Only these two modes pass setStretchMode; any other value, including one from XML, is
	 * ignored and the previous mode stays.
	 */
	public static final int				STRETCH_SPACING_UNIFORM		= 3;
	public static final int				STRETCH_SPACING_UNIFORM_VERT_HOR	= 4;

	protected int						m_columnWidth;
	protected int						m_horizontalSpacing;
	ListAdapter							m_adapter;
	GridAdapter							m_gridAdapter;
	protected int						m_numColumns;
	/**
	 * Cleared by setAdapter and onConfigurationChanged; onMeasure rebuilds the grid while it is
	 * false and then sets it. It starts true, so no grid exists before the first setAdapter.
	 */
	protected boolean					m_readyToDisposeItems;
	protected AdapterView.OnItemClickListener m_itemClickHandler;
	protected View.OnClickListener		m_rendererClickHandler;
	protected int						m_stretchMode;
	protected int						m_verticalSpacing;
	protected int						m_viewWidth;

	public UIGrid(Context p_context, AttributeSet p_attrs, int p_defStyle)
	{
		super(p_context, p_attrs, p_defStyle);

		m_numColumns = 1;
		m_columnWidth = NOT_SET;

		m_horizontalSpacing = NOT_SET;
		m_verticalSpacing = NOT_SET;
		m_stretchMode = STRETCH_SPACING_UNIFORM_VERT_HOR;
		m_readyToDisposeItems = true;
		m_viewWidth = 0;

		// get styled attributes
		TypedArray ta = p_context.obtainStyledAttributes(p_attrs, R.styleable.UIGrid, p_defStyle, 0);

		// A missing attribute yields NOT_SET, which the setter ignores because it takes only
		// positive values, so the field keeps NOT_SET.
		int hSpacing = ta.getDimensionPixelOffset(R.styleable.UIGrid_horizontalSpacing, NOT_SET);
		setHorizontalSpacing(hSpacing);
		int vSpacing = ta.getDimensionPixelOffset(R.styleable.UIGrid_verticalSpacing, NOT_SET);
		setVerticalSpacing(vSpacing);

		int stretchMode = ta.getInt(R.styleable.UIGrid_stretchMode, STRETCH_SPACING_UNIFORM_VERT_HOR);
		if (stretchMode >= 0)
		{
			setStretchMode(stretchMode);
		}

		int columnWidth = ta.getDimensionPixelOffset(R.styleable.UIGrid_columnWidth, NOT_SET);
		if (columnWidth > 0)
		{
			setColumnWidth(columnWidth);
		}

		// setNumColumns keeps the default 1 for 0 or anything below -1.
		int numColumns = ta.getInt(R.styleable.UIGrid_numColumns, 1);
		setNumColumns(numColumns);

		ta.recycle();

		init();
	}

	public UIGrid(Context p_context)
	{
		this(p_context, null, 0);
	}

	public UIGrid(Context p_context, AttributeSet p_attrs)
	{
		this(p_context, p_attrs, 0);
	}

	/**
	 * This is the adapter given to setAdapter, not the GridAdapter that ListView actually holds.
	 */
	public ListAdapter getWrappedAdapter()
	{
		return m_adapter;
	}

	public void setAdapter(ListAdapter p_value)
	{
		// ListView's adapter is not replaced here; clearing the flag and requesting layout makes
		// the next onMeasure wrap p_value in a new GridAdapter.
		m_readyToDisposeItems = false;
		m_adapter = p_value;

		requestLayout();
	}

	public void setColumnWidth(int p_value)
	{
		if (p_value > 0)
		{
			m_columnWidth = p_value;

			if (m_gridAdapter != null)
			{
				m_gridAdapter.setColumnWidth(p_value);
				m_gridAdapter.recalculate();
			}
		}
	}

	public int getColumnWidth()
	{
		return m_gridAdapter != null ?
			m_gridAdapter.getColumnWidth() : m_columnWidth;
	}

	public void setHorizontalSpacing(int p_value)
	{
		if (p_value > 0)
		{
			m_horizontalSpacing = p_value;

			if (m_gridAdapter != null)
			{
				m_gridAdapter.setHorizontalSpacing(p_value);
				m_gridAdapter.recalculate();
			}
		}
	}

	public int getHorizontalSpacing()
	{
		return m_gridAdapter != null ?
			m_gridAdapter.getHorizontalSpacing() :
				m_horizontalSpacing;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener p_value)
	{
		// Only stored, not registered with ListView; m_rendererClickHandler calls it.
		m_itemClickHandler = p_value;
	}

	public void setNumColumns(int p_value)
	{
		if (p_value == AUTO_FIT || p_value > 0)
		{
			m_numColumns = p_value;

			if (m_gridAdapter != null)
			{
				m_gridAdapter.setNumColumns(p_value);

				m_gridAdapter.recalculate();
			}
		}
	}

	public int getNumColumns()
	{
		return m_gridAdapter != null ?
			m_gridAdapter.getNumColumns() : m_numColumns;
	}

	public void setStretchMode(int p_value)
	{
		if (p_value == STRETCH_SPACING_UNIFORM
		||	p_value == STRETCH_SPACING_UNIFORM_VERT_HOR)
		{
			m_stretchMode = p_value;

			if (m_gridAdapter != null)
			{
				m_gridAdapter.setStretchMode(p_value);
				m_gridAdapter.recalculate();
			}
		}
	}

	public int getStretchMode()
	{
		return m_gridAdapter != null ?
			m_gridAdapter.getStretchMode() :
				m_stretchMode;
	}

	public void setVerticalSpacing(int p_value)
	{
		if (p_value > 0)
		{
			m_verticalSpacing = p_value;

			if (m_gridAdapter != null)
			{
				m_gridAdapter.setVerticalSpacing(p_value);
				m_gridAdapter.recalculate();
			}
		}
	}

	public int getVerticalSpacing()
	{
		return m_gridAdapter != null ?
			m_gridAdapter.getVerticalSpacing() :
				m_verticalSpacing;
	}

	/**
	 * this is mirrored to UIImage
	 * @param p_container
	 */
	public void addTo(ViewGroup p_container)
	{
		// Detaching first lets a view that already has a parent be moved, since addView refuses a
		// child that still has one.
		remove();

		p_container.addView(this);
	}

	/**
	 * this is mirrored to UIImage
	 */
	public void remove()
	{
		if (getParent() != null)
		{
			((ViewGroup)getParent()).removeView(this);
		}
	}

	protected void init()
	{
		// Skipped in the layout editor, where m_rendererClickHandler stays null.
		if (isInEditMode() == false)
		{
			// handles dependency injection
			BaseApplication app = (BaseApplication)getContext().getApplicationContext();
			app.setupDependencies(this);

			// the click handler will add the index value from clicked renderer
			// to the item click handler which is listening on this widget
			m_rendererClickHandler = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The clicked view must carry a GridAdapter.Tag; its index is passed as the
					// position and its row as the id.
					GridAdapter.Tag tag =
						(GridAdapter.Tag)view.getTag();

					if (m_itemClickHandler != null)
					{
						m_itemClickHandler.onItemClick(
							UIGrid.this,
							view,
							tag.index,
							tag.row);
					}
				}
			};
		}
	}

	protected void renderGridLayout()
	{
		// A new GridAdapter is built on each call, from the latest measured width; every stored
		// setting is applied before one recalculate, then it becomes ListView's real adapter.
		m_gridAdapter = new GridAdapter(getContext(), m_adapter, m_viewWidth);
		m_gridAdapter.setOnClickListener(m_rendererClickHandler);
		m_gridAdapter.setColumnWidth(m_columnWidth);
		m_gridAdapter.setNumColumns(m_numColumns);
		m_gridAdapter.setHorizontalSpacing(m_horizontalSpacing);
		m_gridAdapter.setVerticalSpacing(m_verticalSpacing);
		m_gridAdapter.setStretchMode(m_stretchMode);
		m_gridAdapter.recalculate();

		super.setAdapter(m_gridAdapter);
	}

	@Override
	public void onConfigurationChanged(Configuration p_config)
	{
		super.onConfigurationChanged(p_config);

		// The current grid is recalculated now, and the cleared flag also makes the next measure
		// rebuild it with the new width.
		m_readyToDisposeItems = false;

		if (m_gridAdapter != null)
		{
			m_gridAdapter.recalculate();
		}
	}

	@Override
	protected void onMeasure(int p_widthMeasureSpec, int p_heightMeasureSpec)
	{
		super.onMeasure(p_widthMeasureSpec, p_heightMeasureSpec);

		if (m_readyToDisposeItems == false)
		{
			m_viewWidth = MeasureSpec.getSize(p_widthMeasureSpec);

			renderGridLayout();
		}

		// Set after each measure, so later passes with no adapter or configuration change keep the
		// current GridAdapter; e.g. a width spec of EXACTLY 1080 is read once, when the grid is
		// rebuilt.
		m_readyToDisposeItems = true;
	}
}
