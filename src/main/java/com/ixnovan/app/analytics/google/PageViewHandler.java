/*
 * Sends a Google Analytics screen view for a page-view track: the track's section becomes the
 * tracker's screen name, then an empty screen-view hit is sent.
 */
package com.ixnovan.app.analytics.google;

import com.ixnovan.app.analytics.tracks.PageViewTrack;
import com.calsato.analytics.tracking.ITrack;
import com.jalsator.analytics.google.AbstractGAEasyTrackHandler;
import com.google.android.gms.analytics.HitBuilders;

public class PageViewHandler extends AbstractGAEasyTrackHandler {

	/**
	 * Track the page view.
	 */
	@Override
	public void track(ITrack track)
	{
		PageViewTrack pageTrack = (PageViewTrack)track;

		// The screen name is set before sending so the hit carries it.
		m_tracker.setScreenName(pageTrack.section);
		m_tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

}
