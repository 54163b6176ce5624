/*
 * Featured post row that uses the post_list_item_featured layout and shows the post's medium image
 * after the base class binds the post.
 */
package com.ixnovan.app.ui.post.list;

import android.content.Context;

import com.ixnovan.app.R;
import com.ixnovan.data.Post;

public class UIPostListFeaturedItem extends AbstractUIPostListItem
{
	public UIPostListFeaturedItem(Context p_context)
	{
		super(p_context);
	}
	
	@Override
	public void setData(Post p_value)
	{
		super.setData(p_value);
		
		// The image is set only when both image and image.medium are non-null.
		if(p_value.image != null && p_value.image.medium != null) { setImageURL(p_value.image.medium.src); }
	}
	
	/* INTERNAL FUNCTIONS */
	
	@Override
	protected int getContentLayoutID()
	{
		return(R.layout.post_list_item_featured);
	}

}
