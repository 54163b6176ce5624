/*
 * Opens URLs either in an external viewer through ACTION_VIEW or in an in-app dialog holding a
 * WebView. launchCustomTabDialog builds the dialog, uses a static flag so only one such dialog is
 * open at a time, and loads the page. Links whose URL lacks BI_HOST go out through createAndStart,
 * and TWITTER_HOST links also close the dialog. The WebView registers with MainActivity as an
 * ActivityStateListener, so it pauses and resumes with the activity, and it is paused when the
 * dialog closes.
 */
package com.jalsator.intents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixnovan.app.MainActivity;
import com.jalsator.utils.AppUtil;

public class URLIntent extends Intent
{
	// OBSERVE ACTIVITY STATE CHANGES EVENTS
	public interface ActivityStateListener
	{
		/**
		 * CompleteWebView resumes on true and pauses on false.
		 */
		public void onRunStateChanged(boolean p_isRunning);
	}
	
	// Custom Tabs session extra
	private static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";
	
	private static String BI_HOST = "newsportal.example";
	private static String TWITTER_HOST = "mobile.twitter";
	/**
	 * Allows only one web dialog per process; set before the dialog is built and cleared in its
	 * dismiss listener, or when building it fails.
	 */
	private static boolean isWebDialogOpen = false;


	// COSNTRUCTOR
	public URLIntent(String p_URL)
	{
		super(Intent.ACTION_VIEW, Uri.parse(p_URL));
	}

	// PUBLIC STATIC METHODS
	public static void createAndStart(Context p_context, String p_URL)
	{

		try
		{
			// Any failure, such as no app able to handle the URI, is ignored.
			p_context.startActivity(new URLIntent(p_URL));
		}
		catch (Throwable e)
		{
		}

	}

	public static void launchCustomTab(Context context, String p_URL){
	}

	public static void launchCustomTabDialog(final Context context, final String p_URL){

		// A call made while a dialog is open does nothing.
		if(!isWebDialogOpen){
			try {
				isWebDialogOpen = true;

				final AlertDialog.Builder alert = new AlertDialog.Builder(context);
				final AlertDialog dialog = alert.create();
				FrameLayout layout = new FrameLayout(context);
				layout.setBackgroundResource(android.R.color.white);
				layout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
				layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				final ProgressBar siteProgressSpinner = new ProgressBar(context);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				siteProgressSpinner.setLayoutParams(params);
				final CompleteWebView wv = new CompleteWebView(context);
				wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				// Enable Hardware acceleration only if sdk >= KITKAT.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				} else {
					wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}

				layout.addView(wv);
				layout.addView(siteProgressSpinner);

				wv.getSettings().setLoadWithOverviewMode(true);
				wv.getSettings().setUseWideViewPort(true);
				// JavaScript is on for the loaded page. Wide viewport with overview mode fits wide
				// pages to the dialog width.
				wv.getSettings().setJavaScriptEnabled(true);
				wv.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{

						// Returning false lets the WebView load the URL itself, while true means
						// the URL went to an external app. For example, a URL containing BI_HOST
						// stays in the dialog. One containing TWITTER_HOST closes the dialog and
						// opens externally, and any other opens externally with the dialog left
						// open.
						boolean handled = false;
						AppUtil.toast("Redirecting to: " + url);
						if (!((url.contains(BI_HOST)))) {
							if (url.contains(TWITTER_HOST)) {
								dialog.dismiss();
							}

							// OPEN EXTERNAL LINKS
							URLIntent.createAndStart(context, url);
							handled = true;
						}

						return handled;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// The spinner is hidden after the first page finishes and is never shown
						// again for later pages.
						siteProgressSpinner.setVisibility(View.GONE);
					}
				});

				// The cast requires context to be a MainActivity. If it is not, the exception
				// lands in the catch before the dialog is shown.
				final MainActivity activity = (MainActivity) context;
				activity.registerActivityStateListener(wv);

				dialog.setOnDismissListener((new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Clearing the flag lets the next call open a new dialog.
						isWebDialogOpen = false;
						wv.onPause();
					}
				}));
				dialog.setView(layout);
				dialog.show();
				wv.loadUrl(p_URL);

			} catch(Exception e){
				// Resetting the flag keeps a failed build from blocking future dialogs. The URL
				// then falls back to an external viewer.
				isWebDialogOpen = false;
				URLIntent.createAndStart(context, p_URL);
			}
		}
	}

	private static class CompleteWebView extends WebView implements ActivityStateListener {

		public CompleteWebView(Context context) {
			super(context);
		}

		@Override
		public boolean onCheckIsTextEditor() {
			// Reporting true lets the input method treat the WebView as a text editor, so the soft
			// keyboard can serve page input fields inside the dialog.
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Taking focus on touch down and up lets page form fields get key input while the
			// WebView sits inside a dialog.
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!hasFocus()) {
						requestFocus();
					}
					break;
			}
			return super.onTouchEvent(ev);
		}

		@Override
		public void onRunStateChanged(boolean isRunning) {
			if (isRunning)
				onResume();
			else
				onPause();
		}
	}
}
