/*
 * Base for handlers that send hits through a Google Analytics Tracker, which the owning tracker
 * hands over before any track call.
 */
package com.calsato.analytics.google;

import com.calsato.analytics.tracking.ITrackHandler;
import com.google.android.gms.analytics.Tracker;

/**
 * A convenience class for writing tracks to GoogleAnalytics
 */
public abstract class AbstractGAEasyTrackHandler implements ITrackHandler {

	protected boolean m_initialized;
	protected Tracker m_tracker;

	/**
	 * Must run before track, since subclasses use m_tracker directly.
	 */
	protected void initialize(Tracker tracker) {
		m_initialized = true;
		m_tracker = tracker;
	}
}
