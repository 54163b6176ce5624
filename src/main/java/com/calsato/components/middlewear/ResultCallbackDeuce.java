package com.calsato.components.middlewear;

/**
 * An interface for responding to a result or failure
 */
public interface ResultCallbackDeuce<T, O> {

	/**
	 * The success path also carries an error value of type T beside the result.
	 */
	void onResponse( T err, O o );

	void onFailure( T error );
}
