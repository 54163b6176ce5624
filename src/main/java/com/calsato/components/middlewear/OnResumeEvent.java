package com.calsato.components.middlewear;

/**
 * A dummy class for posting a resume state
 */
public class OnResumeEvent {

	/**
	 * Carries no data; only the type of the posted event matters.
	 */
	public OnResumeEvent() {

		// Default constructor
	}
}
