package com.calsato.analytics.tracking;

/**
 * Enum defining the possible states of a given view.  This is intended to match those found in the actual Android
 * components but abstracted out of it for easier testing
 */
public enum ActivityLifeCycleState {

	CREATED,
	DESTROYED,
	PAUSED,
	RESTARTED,
	RESUMED,
	STARTED,
	STOPPED,
	/**
	 * UNINITIALIZED has no matching Android lifecycle callback.
	 */
	UNINITIALIZED
}
