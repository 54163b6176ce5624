package com.calsato.components.middlewear;

/**
 * An interface for responding to a result or failure
 */
public interface ResultCallback<T> {

	/**
	 * Success and failure both carry a value of the same type T.
	 */
	void onResponse( T response );
	void onFailure( T error );
}
