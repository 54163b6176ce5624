/*
 * Sends a screen-view hit named after the track's section.
 */
package com.calsato.analytics.tracking;

import com.calsato.analytics.google.AbstractGAEasyTrackHandler;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Tracking handler for page views
 */
public class PageViewHandler extends AbstractGAEasyTrackHandler {

	@Override
	public void track( ITrack track ) {
		// Any track that is not a PageViewTrack throws ClassCastException here.
		PageViewTrack pvt = (PageViewTrack)track;

		// The screen name stays set on the shared tracker for later hits too.
		m_tracker.setScreenName( pvt.section );
		m_tracker.send( new HitBuilders.ScreenViewBuilder().build() );
	}
}
