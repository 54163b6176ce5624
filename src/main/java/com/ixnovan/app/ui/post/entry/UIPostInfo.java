/*
 * Post info view whose only addition to its base class is the entry-specific layout returned by
 * getContentLayoutID; the two-argument constructor passes a default style of zero.
 */
package com.ixnovan.app.ui.post.entry;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnovan.app.R;
import com.ixnovan.app.ui.post.common.AbstractUIPostInfo;

public class UIPostInfo extends AbstractUIPostInfo {

	public UIPostInfo(Context p_context) {
		super(p_context);
	}

	public UIPostInfo(Context p_context, AttributeSet p_attrs) {
		this(p_context, p_attrs, 0);
	}

	public UIPostInfo(Context p_context, AttributeSet p_attrs, int p_defStyle) {
		super(p_context, p_attrs, p_defStyle);
	}
	
	protected int getContentLayoutID()
	{
		return R.layout.post_entry_info;
	}

}
