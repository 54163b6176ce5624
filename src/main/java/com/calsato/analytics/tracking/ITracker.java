package com.calsato.analytics.tracking;

import android.app.Activity;

/**
 * The base class for all tracker objects to extend
 */
public interface ITracker {

	/**
	 * Track a given object.  Objects have an id that trackers can use in order to
	 * determine which type of tracking this falls under
	 *
	 * @param track The ITrack object to track
	 */
	void track( ITrack track );

	/**
	 * Used to set the state of the current activity.  This is used so that when you
	 * init tracking on a given page the trackers know the context of the given
	 * activity.
	 *
	 * @param state The new state of the activity
	 */
	void setActivityState( Activity activity, ActivityLifeCycleState state );
}
