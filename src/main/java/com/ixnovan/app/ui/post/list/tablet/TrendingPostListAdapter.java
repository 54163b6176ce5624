/*
 * List adapter for the trending sidebar that renders each Post as a UITrendingPostListItem.
 */
package com.ixnovan.app.ui.post.list.tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovan.data.Post;
import com.jalsator.widget.ArrayListAdapter;

import java.util.ArrayList;

public class TrendingPostListAdapter extends ArrayListAdapter<Post>
{
	public TrendingPostListAdapter(Context p_context, ArrayList<Post> p_items)
	{
		super(p_context, 0, p_items);
	}
	
	@Override
	public View getView(int p_index, View p_existingView, ViewGroup p_parent)
	{
		UITrendingPostListItem item;
		
		// The recycled view is reused only when it is already a trending item; null or any other
		// view gets a new one. In both cases the row is rebound to the post at p_index.
		if(p_existingView != null && p_existingView instanceof UITrendingPostListItem)
		{
			item = (UITrendingPostListItem)p_existingView;
		}
		else
		{
			item = new UITrendingPostListItem(m_context);
		}
		
		item.setData(m_items.get(p_index));
		
		return(item);
	}
}
