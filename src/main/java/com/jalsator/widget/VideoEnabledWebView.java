package com.jalsator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view whose videos can play full screen through a VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView
{
	public VideoEnabledWebView(Context p_context)
	{
		super(p_context);
	}
	
	public VideoEnabledWebView(Context p_context, AttributeSet p_attrs)
	{
		super(p_context, p_attrs);
	}
	
	public VideoEnabledWebView(Context p_context, AttributeSet p_attrs, int p_defStyle)
	{
		super(p_context, p_attrs, p_defStyle);
	}
}
