/*
 * Splash screen component. On init it inflates the splash layout and keeps its image view. After
 * each configuration change it sets the splash drawable again, so the image is looked up anew in
 * the resources of the new configuration.
 */
package com.ixnovan.app.ui.splash;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnovan.app.R;
import com.jalsator.widget.UIComponent;

public class UISplash extends UIComponent
{
	protected ImageView m_uiImage;
	
	/**
	 * The shorter constructors chain to the three-argument one, passing null attributes and style
	 * 0.
	 */
	public UISplash(Context p_context)
	{
		this(p_context, null, 0);
	}
	
	public UISplash(Context p_context, AttributeSet p_attrs)
	{
		this(p_context, p_attrs, 0);
	}
	
	public UISplash(Context p_context, AttributeSet p_attrs, int p_defStyle)
	{
		super(p_context, p_attrs, p_defStyle);
	}
	
	@Override
	protected void init()
	{
		super.init();
		
		setContentView(R.layout.splash);

		m_uiImage = (ImageView) findViewById(R.id.image);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration p_config)
	{
		super.onConfigurationChanged(p_config);
		
		m_uiImage.setImageResource(R.drawable.splash);		
	}
}
