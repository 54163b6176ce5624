package com.calsato.analytics.tracking;

/**
 * Tracks are handled by specific trackers that extend this interface
 */
public interface ITrackHandler {

	/**
	 * Receives only tracks whose ID matches the key it was registered under.
	 */
	void track( ITrack track );
}
