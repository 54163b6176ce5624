package com.jalsator.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Plays a page's video full screen: the video view the page hands over is shown in
 * activityVideoView while activityNonVideoView is hidden, and put back when the video leaves full
 * screen. The callback hears true on entering full screen and false on leaving it.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient
{
	public interface ToggledFullscreenCallback
	{
		public void toggledFullscreen(boolean p_fullscreen);
	}
	
	protected View m_activityNonVideoView;
	protected ViewGroup m_activityVideoView;
	protected View m_loadingView;
	protected VideoEnabledWebView m_webView;
	protected View m_videoView;
	protected CustomViewCallback m_videoViewCallback;
	protected ToggledFullscreenCallback m_toggledFullscreenCallback;
	
	public VideoEnabledWebChromeClient(View p_activityNonVideoView, ViewGroup p_activityVideoView, View p_loadingView, VideoEnabledWebView p_webView)
	{
		m_activityNonVideoView = p_activityNonVideoView;
		m_activityVideoView = p_activityVideoView;
		m_loadingView = p_loadingView;
		m_webView = p_webView;
	}
	
	public void setOnToggledFullscreen(ToggledFullscreenCallback p_callback)
	{
		m_toggledFullscreenCallback = p_callback;
	}
	
	@Override
	public void onShowCustomView(View p_view, CustomViewCallback p_callback)
	{
		m_videoView = p_view;
		m_videoViewCallback = p_callback;
		
		m_activityNonVideoView.setVisibility(View.INVISIBLE);
		m_activityVideoView.addView(p_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		m_activityVideoView.setVisibility(View.VISIBLE);
		
		if (m_toggledFullscreenCallback != null)
		{
			m_toggledFullscreenCallback.toggledFullscreen(true);
		}
	}
	
	@Override
	public void onHideCustomView()
	{
		if (m_videoView == null)
		{
			return;
		}
		
		m_activityVideoView.setVisibility(View.INVISIBLE);
		m_activityVideoView.removeView(m_videoView);
		m_activityNonVideoView.setVisibility(View.VISIBLE);
		
		// Tells the page that the video left full screen.
		if (m_videoViewCallback != null)
		{
			m_videoViewCallback.onCustomViewHidden();
		}
		
		m_videoView = null;
		m_videoViewCallback = null;
		
		if (m_toggledFullscreenCallback != null)
		{
			m_toggledFullscreenCallback.toggledFullscreen(false);
		}
	}
	
	/**
	 * Shown while a video loads; null leaves the default.
	 */
	@Override
	public View getVideoLoadingProgressView()
	{
		return m_loadingView != null ? m_loadingView : super.getVideoLoadingProgressView();
	}
}
