/*
 * Single-method callback told whether the operation succeeded or failed.
 */
package com.jalsator.delegates;

public interface CompletedHandler
{
	public void onCompleted(boolean p_succeeded);
}
