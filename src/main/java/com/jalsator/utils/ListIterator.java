package com.jalsator.utils;

import java.util.AbstractList;

/**
 * Cursor over a list. The index is -1 from construction over an empty list until the list has
 * items and one is asked for. With loop set, stepping wraps at either end, but only for lists of 2
 * or more.
 */
public class ListIterator<T>
{
	protected AbstractList<T> m_list;
	protected int             m_index;
	protected boolean         m_loop;

	public ListIterator(AbstractList<T> value)
	{
		this(value, false);
	}

	public ListIterator(AbstractList<T> value, boolean loop)
	{
		m_list  = value;
		m_loop  = loop;
		m_index = value.isEmpty() ? -1 : 0;
	}
	
	public T current()
	{
		// A list empty at construction starts at its first item once it has items.
		if (m_index == -1) setIndex(0);
		return m_list.isEmpty() ? null : m_list.get(m_index);
	}

	public T first()
	{
		T result = null;

		if (!m_list.isEmpty())
		{
			m_index = 0;
			result  = current();
		}

		return result;
	}	

	public boolean hasNext()
	{
		return !m_list.isEmpty() && ((m_index < m_list.size() - 1) || ((m_list.size() > 1) && m_loop));
	}

	public boolean hasPrevious()
	{
		return !m_list.isEmpty() && ((m_index > 0) || ((m_list.size() > 1) && m_loop));
	}
	
	public boolean isFirst()
	{
		return m_index == 0;
	}

	public boolean isLast()
	{
		return !m_list.isEmpty() && (m_index == (m_list.size() - 1));
	}
	
	public int index()
	{
		return m_index;
	}
	
	public void setIndex(int value)
	{
		// Left as is while the list is empty. Otherwise the index is clamped, e.g. setIndex(10) on 3
		// items gives 2.
		if (!m_list.isEmpty())
		{
			m_index = Math.min(Math.max(0, value), m_list.size() - 1);
		}
	}	
	
	public T last()
	{
		T result = null;

		if (!m_list.isEmpty())
		{
			m_index = m_list.size() - 1;
			result  = current();
		}

		return result;
	}	
	
	public T next()
	{
		T result = null;

		if (hasNext())
		{
			// Reached from the last item only when looping, and wraps to 0.
			m_index = isLast() ? 0 : m_index + 1;
			result  = current();
		}

		return result;
	}
	
	public T previous()
	{
		T result = null;

		if (hasPrevious())
		{
			// Looping from the first item, or from before it, wraps to the last.
			if (m_index <= 0) { result = last(); }
			else
			{
				m_index--;
				result = current();
			}
		}
		return result;
	}
}
