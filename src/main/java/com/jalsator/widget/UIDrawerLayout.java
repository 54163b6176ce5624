/*
 * A DrawerLayout with its three view constructors, where the two shorter ones pass null attributes
 * and default style 0 on to the full one.
 */
package com.jalsator.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class UIDrawerLayout extends DrawerLayout
{
	public UIDrawerLayout(Context p_context)
	{
		this(p_context, null, 0);
	}
	
	public UIDrawerLayout(Context p_context, AttributeSet p_attrs)
	{
		this(p_context, p_attrs, 0);
	}
	
	public UIDrawerLayout(Context p_context, AttributeSet p_attrs, int p_defStyle)
	{
		super(p_context, p_attrs, p_defStyle);
	}
}
