package com.jalsator.widget;

import android.content.Context;

/**
 * The support library's share action provider, named in menus through app:actionProviderClass.
 */
public class ShareActionProvider extends android.support.v7.widget.ShareActionProvider
{
	public ShareActionProvider(Context p_context)
	{
		super(p_context);
	}
}
