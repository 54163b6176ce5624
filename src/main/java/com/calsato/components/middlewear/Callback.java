package com.calsato.components.middlewear;

/**
 * A generic wrapper for a 1 parameter callback
 */
public interface Callback<T> {

	/**
	 * Execute the callback, passing the given object
	 *
	 * @param object The callback object
	 */
	void onExecute( T object );
}
