/*
 * Provides a lazily created singleton that sends tracking events through a TrackingManager. init
 * builds that manager with one Google Analytics tracker on the application context and registers a
 * PageViewHandler for PageViewTrack events, so CalsatoApplication's context must be set first.
 * track forwards each event and swallows any exception with a log line, and the string constants
 * are labels passed in those events.
 */
package com.calsato.analytics;

import android.util.Log;

import com.calsato.CalsatoApplication;
import com.calsato.analytics.google.GAEasyTracker;
import com.calsato.analytics.tracking.ITrack;
import com.calsato.analytics.tracking.PageViewHandler;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.analytics.tracking.TrackingManager;

public class AnalyticsManager {

	public static String TAG = "AnalyticsManager";
	public static AnalyticsManager  analyticsManager;
	protected TrackingManager trackingManager;

	public static synchronized AnalyticsManager getInstance(){
		// synchronized keeps two threads from creating separate instances on the first call.
		if(analyticsManager == null){
			analyticsManager = new AnalyticsManager();
		}
		return analyticsManager;
	}

	public void init(){
		trackingManager = new TrackingManager();

		GAEasyTracker googleAnalyticsTracker = new GAEasyTracker(CalsatoApplication.getContext());
		googleAnalyticsTracker.addHandler(PageViewTrack.TYPE, new PageViewHandler());

		trackingManager.addTracker(GAEasyTracker.ID, googleAnalyticsTracker);
	}

	public void track(ITrack track){
		try {
			// Before init, or after setTrackingManager(null), trackingManager is null; the
			// NullPointerException is caught and only logged, so the event is dropped.
			trackingManager.track(track);
		} catch (Exception e){
			Log.e(TAG, "Analytics tagging failure");
		}
	}

	public static final String ANALYTICS_LANDING_PAGE_IDENTIFIER = "River:";
	public static final String ANALYTICS_FAVORITES_IDENTIFIER = "Favorites";
	public static final String ANALYTICS_PAYWALL_OPENED = "PAYWALL_OPENED";
	public static final String ANALYTICS_PAYWALL_CLOSED = "PAYWALL_PAYWALL_CLOSED";
	public static final String ANALYTICS_PAYWALL_ACCOUNT_LOGGED_IN = "PAYWALL_ACCOUNT_LOGGED_IN";
	/**
	 * MainActivity builds its conversion label from this, e.g. "PAYWALL_SUCCESSFUL_CONVERSION -
	 * post - " followed by the last clicked post title or an empty string.
	 */
	public static final String ANALYTICS_PAYWALL_SUCCESSFUL_CONVERSION = "PAYWALL_SUCCESSFUL_CONVERSION";
	public static final String ANALYTICS_RECIRC_REDIRECTED = "RECIRC RISER - ";
	public static final String ANALYTICS_DATA_LOAD_FAILURE_IDENTIFIER = "Data Load Failure";
	public static final String ANALYTICS_SEARCH_IDENTIFIER = "Search";
	public static final String ANALYTICS_SETTINGS_IDENTIFIER = "Settings";
	public static final String ANALYTICS_POST_IDENTIFIER = "Post";
	public static final String ANALYTICS_NOTIFICATION_IDENTIFIER = "Notification";
	public static final String ANALYTICS_DEEPLINK_IDENTIFIER = "Deeplink";
	public static final String ANALYTICS_NIGHT_MODE_MENU_TOGGLE = "NIGHT_MODE_MENU_TOGGLE";
	public static final String ANALYTICS_SEE_MORE_VIDEOS = "ANALYTICS_SEE_MORE_VIDEOS";
	public static final String ANALYTICS_SEE_MORE_VIDEOS_REFRESH = "ANALYTICS_SEE_MORE_VIDEOS_REFRESH";
	public static final String ANALYTICS_LANDING_PAGE_SWIPE_IDENTIFIER = "LANDING PAGE SWIPE";
	public static final String ANALYTICS_POST_SWIPE_IDENTIFIER = "POST SWIPE";

	/**
	 * Replaces the manager built by init; calling init later overwrites it again.
	 */
	public void setTrackingManager(TrackingManager trackingManager) {
		this.trackingManager = trackingManager;
	}
}
