/*
 * Compact post row for the trending sidebar that uses the post_trending_list_item layout; after
 * the base class binds the post, it loads the thumbnail when both image and image.thumbnail exist.
 */
package com.ixnovan.app.ui.post.list.tablet;

import android.content.Context;

import com.ixnovan.app.R;
import com.ixnovan.app.ui.post.list.AbstractUIPostListItem;
import com.ixnovan.data.Post;

public class UITrendingPostListItem extends AbstractUIPostListItem
{
	public UITrendingPostListItem(Context p_context)
	{
		super(p_context);
	}

	@Override
	public void setData(Post p_value)
	{
		super.setData(p_value);
		
		if(p_value.image != null && p_value.image.thumbnail != null) { setImageURL(p_value.image.thumbnail.src); }  
	}
	
	/* INTERNAL FUNCTIONS */
	
	@Override
	protected int getContentLayoutID()
	{
		return(R.layout.post_trending_list_item);
	}
	
	
}
