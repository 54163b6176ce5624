/*
 * Single-method callback that receives the requested URL as a plain string.
 */
package com.jalsator.delegates;

public interface URLRequestHandler
{
	public void onURLRequested(String p_URL);
}
