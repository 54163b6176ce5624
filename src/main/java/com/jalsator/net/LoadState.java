/*
 * Stages of a load; NO_RESULTS is separate from both LOADED and FAILED.
 */
package com.jalsator.net;

public enum LoadState
{
	UNINITIALIZED,
	LOADING,
	LOADED,
	FAILED,
	NO_RESULTS
}
