/*
 * Pages through a list of Posts, creating an empty PostEntryFragment for each page. Loading is
 * tied to the primary page: when the pager changes it, setPrimaryItem stops the old fragment and
 * calls startLoad on the new one with the Post at that index. Fragments are held through weak
 * references, and getItemPosition returns POSITION_NONE, so pages are recreated when the data set
 * changes.
 */
package com.ixnovan.app.ui.post.entry;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.ixnovan.data.Post;
import com.jalsator.widget.ArrayListFragmentStatePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PostEntryPagerAdapter extends ArrayListFragmentStatePagerAdapter<Post>
{
	protected WeakReference<PostEntryFragment> m_lastSelectedItem;
	protected int m_selectedIndex;
	protected WeakReference<PostEntryFragment> m_selectedItem;

	public PostEntryPagerAdapter(FragmentManager p_fragmentMgr, ArrayList<Post> p_items) { super(p_fragmentMgr, p_items); }

	public PostEntryFragment getCurrentItem() { return (m_selectedItem != null && m_selectedItem.get() != null ? m_selectedItem.get() : null); }
	public void refreshCurrent()
	{
		PostEntryFragment frag = getCurrentItem();
		if(frag != null) frag.startLoad(m_items.get(m_selectedIndex));
	}
	public void resetCurrent()
	{
		PostEntryFragment frag = getCurrentItem();
		if(frag != null) frag.stopLoad();
	}

	@Override
	public Fragment getItem(int p_index)
	{
		// The fragment gets no arguments; its Post arrives only through startLoad once it becomes
		// primary.
		return PostEntryFragment.newInstance();
	}

	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

	@Override
	public void setPrimaryItem(ViewGroup p_container, int p_index, Object p_object)
	{
		// The pager calls this again and again for the same page. The reference check makes sure
		// stopLoad and startLoad run only when the primary fragment actually changes.
		if(m_selectedItem == null || p_object != m_selectedItem.get())
		{
			if(m_selectedItem != null && m_selectedItem.get() != null) m_selectedItem.get().stopLoad();

			m_lastSelectedItem = m_selectedItem;
			m_selectedIndex = p_index;
			m_selectedItem = new WeakReference<PostEntryFragment>((PostEntryFragment)p_object);

			if(m_selectedItem != null && m_selectedItem.get() != null) m_selectedItem.get().startLoad(m_items.get(p_index));
		}
	}
}
