package com.calsato.components.middlewear;

/**
 * An interface for responding to a result or failure
 */
public interface ResultCallbackDeuce<T, O> {

	/**
	 * The success path carries a second value, of type O, beside the response.
	 */
	void onResponse( T response, O extra );

	void onFailure( T error );
}
