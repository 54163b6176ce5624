package com.jalsator.ioc;

import android.content.Context;

import com.jalsator.app.BaseApplication;

/**
 * Plain object that injects its dependencies when it is constructed, so subclasses can use them
 * in their own constructors.
 */
public class Actor
{
	public Actor(Context p_context)
	{
		((BaseApplication)p_context.getApplicationContext()).setupDependencies(this);
	}
}
