package com.jalsator.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Lays the items of a wrapped adapter out as rows of cells for UIGrid. Each cell carries a Tag
 * with its item index and row, and the click listener. Settings take effect on recalculate().
 */
class GridAdapter extends BaseAdapter
{
	static class Tag
	{
		int index;
		int row;
		
		Tag(int p_index, int p_row)
		{
			index = p_index;
			row = p_row;
		}
	}
	
	protected Context				m_context;
	protected ListAdapter			m_adapter;
	protected int					m_viewWidth;
	protected View.OnClickListener	m_clickListener;
	protected int					m_columnWidth = UIGrid.NOT_SET;
	protected int					m_numColumns = 1;
	protected int					m_horizontalSpacing = UIGrid.NOT_SET;
	protected int					m_verticalSpacing = UIGrid.NOT_SET;
	protected int					m_stretchMode = UIGrid.STRETCH_SPACING_UNIFORM_VERT_HOR;
	
	// Results of recalculate
	protected int					m_columns = 1;
	protected int					m_cellWidth;
	protected int					m_cellSpacing;
	protected int					m_rowSpacing;
	
	GridAdapter(Context p_context, ListAdapter p_adapter, int p_viewWidth)
	{
		m_context = p_context;
		m_adapter = p_adapter;
		m_viewWidth = p_viewWidth;
	}
	
	public void setOnClickListener(View.OnClickListener p_value) { m_clickListener = p_value; }
	public void setColumnWidth(int p_value) { m_columnWidth = p_value; }
	public int getColumnWidth() { return m_columnWidth; }
	public void setNumColumns(int p_value) { m_numColumns = p_value; }
	public int getNumColumns() { return m_numColumns; }
	public void setHorizontalSpacing(int p_value) { m_horizontalSpacing = p_value; }
	public int getHorizontalSpacing() { return m_horizontalSpacing; }
	public void setVerticalSpacing(int p_value) { m_verticalSpacing = p_value; }
	public int getVerticalSpacing() { return m_verticalSpacing; }
	public void setStretchMode(int p_value) { m_stretchMode = p_value; }
	public int getStretchMode() { return m_stretchMode; }
	
	/**
	 * Works out the columns, the cell width and the spacing for the view width. With AUTO_FIT as
	 * many columns of the column width fit as the width allows. The space the cells leave is
	 * shared evenly between and beside them; STRETCH_SPACING_UNIFORM_VERT_HOR also puts that
	 * spacing between rows.
	 */
	public void recalculate()
	{
		int hSpacing = Math.max(0, m_horizontalSpacing);
		
		if (m_numColumns == UIGrid.AUTO_FIT)
		{
			m_columns = m_columnWidth > 0 ? Math.max(1, (m_viewWidth + hSpacing) / (m_columnWidth + hSpacing)) : 1;
		}
		else
		{
			m_columns = Math.max(1, m_numColumns);
		}
		
		m_cellWidth = m_columnWidth > 0 ? m_columnWidth : Math.max(0, (m_viewWidth - hSpacing * (m_columns + 1)) / m_columns);
		m_cellSpacing = Math.max(hSpacing, (m_viewWidth - m_cellWidth * m_columns) / (m_columns + 1));
		m_rowSpacing = m_stretchMode == UIGrid.STRETCH_SPACING_UNIFORM_VERT_HOR ? m_cellSpacing : Math.max(0, m_verticalSpacing);
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		int items = m_adapter == null ? 0 : m_adapter.getCount();
		return (items + m_columns - 1) / m_columns;
	}
	
	@Override
	public Object getItem(int p_row)
	{
		return m_adapter.getItem(p_row * m_columns);
	}
	
	@Override
	public long getItemId(int p_row)
	{
		return p_row;
	}
	
	@Override
	public View getView(int p_row, View p_convertView, ViewGroup p_parent)
	{
		LinearLayout row = new LinearLayout(m_context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(0, 0, 0, m_rowSpacing);
		
		for (int column = 0; column < m_columns; column++)
		{
			int index = p_row * m_columns + column;
			
			if (index >= m_adapter.getCount())
			{
				break;
			}
			
			View cell = m_adapter.getView(index, null, row);
			cell.setTag(new Tag(index, p_row));
			cell.setOnClickListener(m_clickListener);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = m_cellSpacing;
			row.addView(cell, params);
		}
		
		return row;
	}
}
