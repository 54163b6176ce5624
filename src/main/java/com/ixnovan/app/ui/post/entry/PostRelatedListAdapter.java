/*
 * Adapts a list of posts to list rows, giving each post a UIPostRelatedItem view. A recycled view
 * is reused when it is already that type.
 */
package com.ixnovan.app.ui.post.entry;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovan.data.Post;
import com.jalsator.widget.ArrayListAdapter;

import java.util.ArrayList;

/**
 * PostRelatedListAdapter.java
 *
 */
public class PostRelatedListAdapter extends ArrayListAdapter<Post>
{
    /**
     * Constructor
     */
    public PostRelatedListAdapter(
        Context p_context, ArrayList<Post> p_items)
    {
        // Resource id 0 is passed because getView builds its rows itself.
        super(p_context, 0, p_items);
    }

    @Override
    public View getView(int p_index, View p_existingView, ViewGroup p_parent)
    {
        UIPostRelatedItem uiItem = null;

        // Recycled views of any other type are ignored, and a fresh row is created instead.
        if (p_existingView != null &&
           (p_existingView instanceof UIPostRelatedItem))
        {
             uiItem = (UIPostRelatedItem)p_existingView;
        } else uiItem = new UIPostRelatedItem(m_context);

        // Data is set on every call, since a reused row still shows its previous post.
        uiItem.setData(m_items.get(p_index));

        return uiItem;
    }
}
