/*
 * Renders each favorite Post as a UIPostListItem row. It reuses the recycled row when that row is
 * already a UIPostListItem, creates a new one otherwise, and then binds the post at the requested
 * position.
 */
package com.ixnovan.app.ui.post.favorites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovan.app.ui.post.list.UIPostListItem;
import com.ixnovan.data.Post;
import com.jalsator.widget.ArrayListAdapter;

import java.util.ArrayList;

public class FavoritesListAdapter extends ArrayListAdapter<Post> {
    public FavoritesListAdapter(Context context, ArrayList<Post> data) {
        super(context, 0, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIPostListItem rtn = null;
        if(convertView != null && convertView instanceof UIPostListItem){
            rtn = (UIPostListItem) convertView;
        }else{
            rtn = new UIPostListItem(m_context);
        }

        Post data = m_items.get(position);
        rtn.setData(data);

        return rtn;
    }
}
