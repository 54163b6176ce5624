/*
 * Pager adapter that creates one post-list fragment per section. It picks the phone or tablet
 * fragment class from the screen type read at construction. setPrimaryItem tracks the selected
 * fragment and calls startLoad on each newly selected, non-null one.
 */
package com.ixnovan.app.ui.post.list;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.ixnovan.app.ui.post.list.phone.PostListFragment;
import com.ixnovan.data.Section;
import com.jalsator.app.ScreenType;
import com.jalsator.utils.AppUtil;
import com.jalsator.widget.ArrayListFragmentStatePagerAdapter;

import java.util.ArrayList;

public class PostListPagerAdapter extends ArrayListFragmentStatePagerAdapter<Section> {

    // display vars
    protected ScreenType m_screenType;
    protected AbstractPostListFragment m_lastSelectedItem;
    protected AbstractPostListFragment m_selectedItem;
    protected int m_selectedIndex;

    public PostListPagerAdapter(Context context, FragmentManager fragmentMgr, ArrayList<Section> sections) {
        super(fragmentMgr, sections);

        m_screenType = AppUtil.getScreenType(context);
    }

    public AbstractPostListFragment getSelectedItem(){
        return m_selectedItem;
    }

    @Override
    public Fragment getItem(int position) {
        return (m_screenType == ScreenType.PHONE)
                ? PostListFragment.newInstance(m_items.get(position))
                : com.ixnovan.app.ui.post.list.tablet.PostListFragment.newInstance(m_items.get(position));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Repeat calls for the same page are ignored. The fragment that gets stopped is the one
        // selected two changes earlier: after selecting A, then B, then C, A is stopped only when
        // C is selected, so the page just before the current one keeps loading.
        if(object != m_selectedItem){
            // stop last if needed
            if (m_lastSelectedItem != null) {
                m_lastSelectedItem.stopLoad();
            }

            m_lastSelectedItem = m_selectedItem;
            m_selectedIndex = position;
            m_selectedItem = (AbstractPostListFragment) object;

            if(m_selectedItem != null){
                // start for current
                m_selectedItem.startLoad();
            }
        }
    }
}
