package com.jalsator.net.cache;

import com.jalsator.net.HTTPResponse;

/**
 * Decides whether a cached response may be served instead of going to the network.
 */
public interface ICacheStrategy
{
	/**
	 * True when the request must go to the network; the cached response is then used only
	 * offline or when the request fails.
	 */
	public boolean requiresConnection(HTTPResponse p_cachedResponse);
}
