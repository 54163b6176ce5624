/*
 * Default post row that uses the post_list_item_default layout and picks an image size by screen
 * type after the base class binds the post.
 */
package com.ixnovan.app.ui.post.list;

import android.content.Context;

import com.ixnovan.app.R;
import com.ixnovan.data.Post;
import com.jalsator.app.ScreenType;
import com.jalsator.utils.AppUtil;

public class UIPostListItem extends AbstractUIPostListItem
{
	public UIPostListItem(Context p_context)
	{
		super(p_context);
	}
	
	@Override
	public void setData(Post p_value)
	{
		super.setData(p_value);
		
		ScreenType type = AppUtil.getScreenType(getContext());
		
		// Phones get the thumbnail rendition and every other screen type gets medium; no image is
		// set when the post has no image or lacks the chosen size.
		if(type == ScreenType.PHONE)
		{
			if(p_value.image != null && p_value.image.thumbnail != null) { setImageURL(p_value.image.thumbnail.src); }
		}
		else
		{
			if(p_value.image != null && p_value.image.medium != null) { setImageURL(p_value.image.medium.src); }
		}
		
	
	}
	
	/* INTERNAL FUNCTIONS */
	
	@Override
	protected int getContentLayoutID()
	{
		return(R.layout.post_list_item_default);
	}
	
}
