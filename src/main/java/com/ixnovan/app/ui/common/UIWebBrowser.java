/*
 * Compound browser view. init sets the webbrowser layout, wires back, forward, refresh and stop
 * buttons, and adds a JavaScript-enabled CustomWebView into the webview frame. A chrome client
 * drives the progress bar and swaps stop for refresh while a page loads. The inline client
 * refreshes the history buttons and shows the nav bar on page events, and the web view's scroll
 * handler hides or shows the nav bar. m_navShowing mirrors the nav bar's visibility, so showNav
 * only touches it on a change.
 */
package com.ixnovan.app.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixnovan.app.R;
import com.jalsator.widget.UIComponent;

public class UIWebBrowser extends UIComponent {

	/********************************************************************************
	*	Variables
	********************************************************************************/

	//--------------------------/
	//	Data
	//--------------------------/

	protected boolean				m_navShowing;

	//--------------------------/
	//	UI components
	//--------------------------/

	protected WebView				m_uiWebView;
	protected ProgressBar			m_uiProgress;
	protected View					m_uiNav;
	protected View					m_uiBackBtn;
	protected View					m_uiForwardBtn;
	protected View					m_uiRefreshBtn;
	protected View					m_uiStopBtn;

	/********************************************************************************
	*	Constructors
	********************************************************************************/

	public UIWebBrowser(Context p_context) {

		super(p_context,null,0);
	}

	public UIWebBrowser(Context p_context, AttributeSet p_attrs) {

		super(p_context,p_attrs,0);
	}

	public UIWebBrowser(Context p_context, AttributeSet p_attrs, int p_defStyle) {

		super(p_context,p_attrs,p_defStyle);
	}

	/********************************************************************************
	*	API methods
	********************************************************************************/

	public void load(String p_URL) {

		m_uiWebView.loadUrl(p_URL);
	}

	public void stop() {

		m_uiWebView.stopLoading();
	}

	/********************************************************************************
	*	Internals
	********************************************************************************/

	//--------------------------/
	//	View Methods
	//--------------------------/

	@Override
	protected void init() {

		super.init();

		Context ctx = getContext();

		//*********************************/
		// Create ui components
		//*********************************/
		setContentView(R.layout.webbrowser);

		// init treats the nav bar as visible at the start; showNav compares against this flag.
		m_navShowing = true;

		m_uiBackBtn = findViewById(R.id.backBtn);
		// Listeners read m_uiWebView at click time, so it can be created after them further down.
		m_uiBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p_view) {
				m_uiWebView.goBack();
			}
		});

		m_uiForwardBtn = findViewById(R.id.forwardBtn);
		m_uiForwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p_view) {
				m_uiWebView.goForward();
			}
		});

		m_uiNav = findViewById(R.id.nav);

		m_uiProgress = (ProgressBar)findViewById(R.id.progress);

		m_uiRefreshBtn = findViewById(R.id.refreshBtn);
		m_uiRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p_view) {
				m_uiWebView.reload();
			}
		});

		m_uiStopBtn = findViewById(R.id.stopBtn);
		m_uiStopBtn.setVisibility(View.GONE);
		m_uiStopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p_view) {

				// Swaps the buttons back at once rather than through the progress callback.
				m_uiWebView.stopLoading();
				m_uiStopBtn.setVisibility(View.GONE);
				m_uiRefreshBtn.setVisibility(View.VISIBLE);
			}
		});

		m_uiWebView = new CustomWebView(ctx);
		m_uiWebView.getSettings().setJavaScriptEnabled(true);
		m_uiWebView.setWebViewClient(new InlineWebClient());
		m_uiWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int p_progress) {

				// Trace: a load reports 10 while the bar is GONE, so the bar and the stop button
				// show and refresh hides; later callbacks below 100 only update the value, and 100
				// reverses all three. A first callback of 100 skips this block.
				if (p_progress < 100 && m_uiProgress.getVisibility() == View.GONE) {

					m_uiProgress.setVisibility(View.VISIBLE);

					m_uiStopBtn.setVisibility(View.VISIBLE);
					m_uiRefreshBtn.setVisibility(View.GONE);
				}
				m_uiProgress.setProgress(p_progress);

				if (p_progress == 100) {
					m_uiProgress.setVisibility(View.GONE);

					m_uiStopBtn.setVisibility(View.GONE);
					m_uiRefreshBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		((FrameLayout)findViewById(R.id.webview)).addView(m_uiWebView);
	}

	protected void setupHistoryButtons() {

		// Each button is both made unclickable and drawn disabled when the web view has no history
		// in that direction.
		m_uiBackBtn.setClickable(m_uiWebView.canGoBack());
		m_uiBackBtn.setEnabled(m_uiWebView.canGoBack());
		
		m_uiForwardBtn.setClickable(m_uiWebView.canGoForward());
		m_uiForwardBtn.setEnabled(m_uiWebView.canGoForward());
	}

	protected void showNav(boolean p_value) {

		if (p_value != m_navShowing) {

			m_navShowing = p_value;

			// GONE rather than INVISIBLE, so the nav bar gives up its layout space.
			m_uiNav.setVisibility(p_value ? View.VISIBLE : View.GONE);
		}
	}

	/********************************************************************************
	*	WebViewClient class
	********************************************************************************/

	protected class InlineWebClient extends WebViewClient {

	    @Override
	    public void onPageStarted(WebView p_view, String p_URL, Bitmap p_favIcon) {

	    	// Every new page brings the nav bar back, even if scrolling had hidden it.
	    	showNav(true);
	    	setupHistoryButtons();
	    }

	    @Override
	    public void onPageFinished(WebView p_view, String p_URL) {

	    	setupHistoryButtons();
	    }
	}

	/********************************************************************************
	*	WebView class
	********************************************************************************/

	protected class CustomWebView extends WebView {

		public CustomWebView(Context p_context) {

			super(p_context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			 
		    super.onScrollChanged(l, t, oldl, oldt);

		    // Hide the nav bar when scrolling down past the top, show it when scrolling up or back at the top
		    if (t > 40 && t > oldt && Math.abs(t - oldt) > 5) {

	    		// Trace: scrolling from 30 to 50 hides the bar; from 48 to 50 the step of 2 is
	    		// ignored.
	    		showNav(false);
	    	} else if (t < oldt && (Math.abs(t - oldt) > 5 || t == 0)) {

	    		// Scrolling from 20 to 10 shows it; from 3 to 0 shows it too, since reaching the
	    		// top overrides the 5-pixel step.
	    		showNav(true);
	    	}
		}
	}
}
