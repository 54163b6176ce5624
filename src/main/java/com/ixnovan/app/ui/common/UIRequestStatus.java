/*
 * Status overlay that shows one of three inflated views (failed, loading or no results) or none,
 * according to a LoadState. init inflates all three once, and setCurrentView swaps them so at most
 * one is a child at a time. The failed view picks its message from connectivity and reports a
 * page-view track only for the data-failure message.
 */
package com.ixnovan.app.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixnovan.app.R;
import com.ixnovan.app.analytics.tracks.PageViewTrack;
import com.jalsator.analytics.TrackingManager;
import com.jalsator.net.LoadState;
import com.jalsator.utils.AppUtil;
import com.jalsator.widget.UIComponent;

import javax.inject.Inject;

public class UIRequestStatus extends UIComponent {

	/********************************************************************************
	*	Variables
	********************************************************************************/

	//--------------------------/
	//	UI components
	//--------------------------/

	protected View			m_currentView;

	protected View			m_uiFailed;
	protected TextView		m_uiFailedLabelTxt;
	protected View			m_uiFailedRefreshBtn;

	protected View			m_uiLoading;

	protected View			m_uiNoResults;
	protected TextView		m_uiNoResultsLabelTxt;

	//--------------------------/
	//	Dependencies
	//--------------------------/

	@Inject
	protected TrackingManager m_trackingMgr;

	/********************************************************************************
	*	Constructors
	********************************************************************************/

	public UIRequestStatus(Context p_context) {

		super(p_context);
	}

	public UIRequestStatus(Context p_context, AttributeSet p_attrs) {

		super(p_context,p_attrs,0);
	}

	public UIRequestStatus(Context p_context, AttributeSet p_attrs, int p_defStyle) {

		super(p_context,p_attrs,p_defStyle);
	}

	/********************************************************************************
	*	API methods
	********************************************************************************/

	//Setters

	public void setLoadState(LoadState p_value) {

		// UNINITIALIZED and LOADED both clear the overlay; the other three states map to their
		// show methods.
		switch (p_value) {
			case UNINITIALIZED:
				setCurrentView(null);
				break;
			case FAILED:
				showFailed();
				break;
			case NO_RESULTS:
				showNoResults();
				break;
			case LOADED:
				setCurrentView(null);
				break;
			case LOADING:
				showLoading();
				break;
		}
	}

	public void setRefreshOnClickListener(View.OnClickListener p_value) {

		// The listener goes on the refresh button inside the failed view, so it needs init to have
		// inflated that view.
		m_uiFailedRefreshBtn.setOnClickListener(p_value);
	}

	//Methods

	public void showLoading() {

		setCurrentView(m_uiLoading);
	}

	public void showFailed() {

		Resources res = getResources();
		// With a connection the failure is blamed on the data service, otherwise on being offline.
		showFailed(AppUtil.hasInternetConnection(getContext()) ? res.getString(R.string.service_fail_data) : res.getString(R.string.service_fail_offline));
	}

	public void showFailed(String p_value) {

		m_uiFailedLabelTxt.setText(p_value);
		setCurrentView(m_uiFailed);

		// The match is by text, so the offline message is not tracked, while a custom message
		// equal to the data-failure string is.
		if (p_value.equals(getResources().getString(R.string.service_fail_data))) {
			m_trackingMgr.track(new PageViewTrack("Data Load Failure"));
		}
	}

	public void showNoResults() {

		setCurrentView(m_uiNoResults);
	}


	/********************************************************************************
	*	Internals
	********************************************************************************/
	@Override
	protected void init() {

		super.init();

		// A clickable view consumes touches, so taps on the overlay do not reach views beneath it.
		setClickable(true);

		m_uiFailed = m_inflater.inflate(R.layout.request_failed,null);
		m_uiFailedLabelTxt = (TextView)m_uiFailed.findViewById(R.id.labelTxt);
		m_uiFailedRefreshBtn = m_uiFailed.findViewById(R.id.refreshBtn);

		m_uiLoading = m_inflater.inflate(R.layout.request_loading,null);

		m_uiNoResults = m_inflater.inflate(R.layout.request_noresults,null);
		m_uiNoResultsLabelTxt = (TextView)m_uiNoResults.findViewById(R.id.labelTxt);
	}

	private void setCurrentView(View p_view) {

		// Passing the view already shown does nothing; null removes the current view and leaves
		// the overlay empty.
		if (p_view != m_currentView) {

			if (m_currentView != null) {
				removeView(m_currentView);
			}

			m_currentView = p_view;

			if (p_view != null) {
				addView(p_view);
			}
		}
	}
}
