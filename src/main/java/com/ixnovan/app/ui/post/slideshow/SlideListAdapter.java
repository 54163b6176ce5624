/*
 * Adapts a list of Slide objects for a list view, building or reusing a UISlideListItem for each
 * row and filling it from the slide at that position.
 */
package com.ixnovan.app.ui.post.slideshow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovan.data.Slide;
import com.jalsator.widget.ArrayListAdapter;

import java.util.ArrayList;

/**
 * Wrapper around our custom list item UI
 */
public class SlideListAdapter extends ArrayListAdapter<Slide>
{
    public SlideListAdapter(Context p_context, ArrayList<Slide> p_items)
    {
        super(p_context, 0, p_items);
    }

    @Override
    public View getView(int p_index, View p_existingView, ViewGroup p_parent)
    {
        // A recycled view is reused only when it is a UISlideListItem; any other view, or none,
        // gets a fresh item.
        UISlideListItem item = p_existingView != null && p_existingView instanceof UISlideListItem ? (UISlideListItem)p_existingView : new UISlideListItem(m_context);
        item.setData(m_items.get(p_index));
        return item;
    }
}
