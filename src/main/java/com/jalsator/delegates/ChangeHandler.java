/*
 * Single-method callback that receives the changed data as an untyped Object.
 */
package com.jalsator.delegates;

public interface ChangeHandler
{
	public void onChanged(Object p_data);
}
