package com.calsato.analytics.google;

import android.app.Activity;
import android.content.Context;

import com.calsato.R;
import com.calsato.analytics.tracking.ActivityLifeCycleState;
import com.calsato.analytics.tracking.ITrack;
import com.calsato.analytics.tracking.ITrackHandler;
import com.calsato.analytics.tracking.ITracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Hashtable;

/**
 * An analytics tracker compatible with TrackingManager for dealing with
 * interfacing with the Google Analytics API
 */
public class GAEasyTracker implements ITracker {

	/**
	 * The ID of this tracker
	 */
	public static final String ID = "GAEasyTracker";

	protected Tracker m_tracker;

	protected Hashtable<String, ITrackHandler> m_handlers;

	public boolean enabled = true;

	public GAEasyTracker(Context context) {
		// Fetch a tracker for this app using the context provided
		m_tracker = GoogleAnalytics.getInstance( context ).newTracker( R.xml.analytics );
		m_handlers = new Hashtable<String, ITrackHandler>();
	}

	/**
	 * Add a handler to the tracker using the given id
	 */
	public void addHandler( String id, ITrackHandler handler ) {
		// Any handler that is not an AbstractGAEasyTrackHandler throws ClassCastException here.
		AbstractGAEasyTrackHandler easyTrackHandler = (AbstractGAEasyTrackHandler)handler;
		// The handler gets the shared tracker before it can receive a track.
		easyTrackHandler.initialize( m_tracker );
		// A second handler added under the same id replaces the first.
		m_handlers.put( id, easyTrackHandler );
	}

	@Override
	public void track( ITrack track ) {
		// While disabled, tracks are discarded rather than held.
		if ( !enabled ) {
			return;
		}

		// Tracks are routed by their ID; tracks with no matching handler are dropped silently.
		if ( m_handlers.containsKey( track.getID() ) ) {
			m_handlers.get( track.getID() ).track( track );
		}
	}

	@Override
	public void setActivityState( Activity activity, ActivityLifeCycleState state ) {
		// No need for this in a tracker
	}
}
