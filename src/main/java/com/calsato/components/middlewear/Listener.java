package com.calsato.components.middlewear;

/**
 * A generic listener that gets called when an item is updated
 */
public interface Listener<T> {

	/**
	 * Alert the listener that an update occurred
	 */
	void onUpdated( T object );
}
