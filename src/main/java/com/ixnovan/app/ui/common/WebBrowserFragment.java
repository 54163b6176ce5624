/*
 * Fragment hosting a UIWebBrowser for the URL that newInstance stores under "url"; the browser
 * survives view recreation and stops loading when the fragment stops.
 */
package com.ixnovan.app.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsator.app.BaseFragment;

public class WebBrowserFragment extends BaseFragment {

	protected UIWebBrowser			m_uiBrowser;

	public static WebBrowserFragment newInstance(String p_URL) {

	    WebBrowserFragment f = new WebBrowserFragment();
	    Bundle args = new Bundle();
	    args.putString("url", p_URL);
	    f.setArguments(args);
	    return f;
	}

	@Override
	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) {

		// Created and loaded once per fragment; later views reuse it, detached from its old parent
		// by remove.
		if (m_uiBrowser == null) {

			m_uiBrowser = new UIWebBrowser(getActivity());
			m_uiBrowser.load(getArguments().getString("url"));
		}

		m_uiBrowser.remove();

		return m_uiBrowser;
	}

	@Override
	public void onStop() {

		super.onStop();

		m_uiBrowser.stop();
	}
}
