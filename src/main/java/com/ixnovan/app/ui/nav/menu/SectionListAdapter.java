/*
 * Adapts a list of sections to menu rows, choosing one of two row views per item. A recycled view
 * is reused only when it is of the chosen type. The id and tag are reset on every bind, so they
 * follow the current position and label.
 */
package com.ixnovan.app.ui.nav.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovan.data.Section;
import com.jalsator.widget.ArrayListAdapter;

import java.util.ArrayList;

public class SectionListAdapter extends ArrayListAdapter<Section>
{
    public SectionListAdapter(Context p_context, ArrayList<Section> p_items)
    {
        super(p_context, 0, p_items);
    }

    public View getView(int p_index, View p_existingView, ViewGroup p_parent)
    {
        Section data = m_items.get(p_index);
        View view = null;
        
        // A section with at least one page gets a vertical row; a section with none gets a
        // sub-vertical row. pages must be non-null.
        if(data.pages.size() > 0)
        {
            view = getVerticalItem(data, p_existingView);
        }
        else
        {
            view = getSubVerticalItem(data, p_existingView);
        }

        // Ids are offset by 1000, so index 0 becomes 1000 and index 5 becomes 1005.
        view.setId(p_index + 1000);

        return view;
    }
    
    protected View getVerticalItem(Section p_data, View p_existingView)
    {
        UIVerticalItem item;

        if(p_existingView != null && p_existingView instanceof UIVerticalItem)
        {
            item = (UIVerticalItem)p_existingView;
        }
        else
        {
            item = new UIVerticalItem(m_context);
        }
        
        item.setTag(p_data.label + "_item");
        item.setData(p_data);

        return item;
    }

    protected View getSubVerticalItem(Section p_data, View p_existingView)
    {
        UISubVerticalItem item;

        if(p_existingView != null && p_existingView instanceof UISubVerticalItem)
        {
            item = (UISubVerticalItem)p_existingView;
        }
        else
        {
            item = new UISubVerticalItem(m_context);
        }
        
        item.setTag(p_data.label + "_item");
        item.setData(p_data);

        return item;
    }
}
