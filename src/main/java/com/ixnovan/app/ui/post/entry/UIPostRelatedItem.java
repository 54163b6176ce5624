/*
 * Row in the entry's related-posts list; UIPostEntry reads the clicked row's Post through getData,
 * and setData sets the thumbnail URL only when both the image and its thumbnail exist.
 */
package com.ixnovan.app.ui.post.entry;

import android.content.Context;

import com.ixnovan.app.R;
import com.ixnovan.app.ui.post.list.AbstractUIPostListItem;
import com.ixnovan.data.Post;

public class UIPostRelatedItem extends AbstractUIPostListItem {

	public UIPostRelatedItem(Context p_context) {
		super(p_context);
	}
	
	@Override
	public Post getData()
	{
		return m_data;
	}
	
	@Override
	public void setData(Post p_value)
	{
		super.setData(p_value);
		
		if(p_value.image != null && p_value.image.thumbnail != null) setImageURL(p_value.image.thumbnail.src);
	}
	
	protected int getContentLayoutID()
	{
		return R.layout.post_entry_relateditem;
	}

}
