package com.calsato.components.middlewear;

/**
 * A dummy class for posting a pause state
 */
public class OnPauseEvent {

	/**
	 * Carries no data; only the type of the posted event matters.
	 */
	public OnPauseEvent() {

		// Default constructor
	}
}
