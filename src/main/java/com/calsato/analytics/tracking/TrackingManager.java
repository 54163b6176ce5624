package com.calsato.analytics.tracking;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class for simplifying the tracking interface. Ideally any objects to be tracked will simply call:
 *
 * trackingManager.track( track );
 *
 * at the appropriate event
 */
public class TrackingManager {

	protected boolean m_enabled = true;

	protected boolean m_queued = false;

	protected HashMap<String, ITracker> m_trackers = new HashMap<String, ITracker>();

	protected ArrayList<ITrack> m_queuedTracks = new ArrayList<ITrack>();

	protected WeakReference<Activity> m_context;

	protected ActivityLifeCycleState m_activityState;

	public TrackingManager() {
		m_enabled = true;
		m_queued = false;
		m_queuedTracks = new ArrayList<ITrack>();
		m_trackers = new HashMap<String, ITracker>();
	}

	/**
	 * Add a tracking implementor to the stack of trackers for different tracking implementations
	 *
	 * @param id      The unique id associated with this tracker
	 * @param tracker A tracker object
	 */
	public void addTracker( String id, ITracker tracker ) {
		m_trackers.put( id, tracker );

		// If we need to make sure we have an initial activity state
		if ( m_activityState != null && m_context != null && m_context.get() != null ) {
			tracker.setActivityState( m_context.get(), m_activityState );
		}
	}

	/**
	 * A convenience function for tracking the view that tracking is occurring in
	 *
	 * @param event The event to track
	 */
	public void track( ITrack event ) {
		if ( !m_enabled ) {
			return;
		}

		// Events are held until at least one tracker exists, or while m_queued is set.
		if ( m_queued || m_trackers.size() == 0 ) {
			m_queuedTracks.add( event );
			return;
		}

		// Earlier queued events go out first, so trackers see events in the order they were
		// raised.
		trackItemsInQueue();

		for ( ITracker tracker : m_trackers.values() ) {
			// One tracker throwing must not stop the others; that tracker simply misses the event.
			try {
				tracker.track( event );
			} catch ( Throwable ex ) {
				// Tracking failures are ignored
			}
		}
	}

	/**
	 * Track everything in the queue and clear it
	 */
	public void trackItemsInQueue() {
		// The queue is taken whole first, so each event's own track() finds it empty and sends that
		// event at once, in the order the events were raised.
		ArrayList<ITrack> queuedTracks = m_queuedTracks;
		m_queuedTracks = new ArrayList<ITrack>();
		for ( ITrack queuedTrack : queuedTracks ) {
			// Each event goes back through track(), so the enabled and queue rules still apply to
			// it.
			track( queuedTrack );
		}
	}
}
