package com.calsato.analytics.tracking;

/**
 * An interface for passing in tracking information.  Components will ultimately implement this in order to properly
 * track events that are occurring.
 */
public interface ITrack {

	/**
	 * Get the id associated with the track event
	 *
	 * @return A string value that can later be used to map the track to a ITrackHandler instance
	 */
	String getID();
}
