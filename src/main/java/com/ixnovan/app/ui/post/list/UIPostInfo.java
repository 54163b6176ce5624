/*
 * Post-info view that differs from AbstractUIPostInfo only in the layout it supplies,
 * post_list_item_info; its two-argument constructor passes a default style of 0.
 */
package com.ixnovan.app.ui.post.list;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnovan.app.R;
import com.ixnovan.app.ui.post.common.AbstractUIPostInfo;

public class UIPostInfo extends AbstractUIPostInfo
{
	public UIPostInfo(Context p_context)
	{
		super(p_context);
	}
	
	public UIPostInfo(Context p_context, AttributeSet p_attrs)
	{
		super(p_context, p_attrs, 0);
	}
	
	public UIPostInfo(Context p_context, AttributeSet p_attrs, int p_defStyle)
	{
		super(p_context, p_attrs, p_defStyle);
	}
	
	@Override
	protected int getContentLayoutID()
	{
		return(R.layout.post_list_item_info);
	}

}
