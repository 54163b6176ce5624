/*
 * Binds comment entries to comment row views, reusing a recycled view when it is already a comment
 * row and creating one otherwise. The same adapter also fills each comment's replies list, so
 * nested replies render through these rows too.
 */
package com.ixnovan.app.ui.post.comments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovan.data.CommentEntry;
import com.jalsator.widget.ArrayListAdapter;

import java.util.ArrayList;

public class CommentListAdapter extends ArrayListAdapter<CommentEntry>
{
    public CommentListAdapter(Context p_context, ArrayList<CommentEntry> p_items)
    {
        super(p_context, 0, p_items);
    }

    public View getView(int p_index, View p_existingView, ViewGroup p_parent)
    {
        UICommentEntry e;
        
        if(p_existingView != null && p_existingView instanceof UICommentEntry)
        {
            e = (UICommentEntry)p_existingView;
        }
        else
        {
            e = new UICommentEntry(m_context);
        }
        
        e.setData(m_items.get(p_index));

        return e;
    }
}
