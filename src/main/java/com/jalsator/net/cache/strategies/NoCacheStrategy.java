/*
 * Cache strategy that answers true for any cached response, null included, so requests always go
 * to the network.
 */
package com.jalsator.net.cache.strategies;

import com.jalsator.net.HTTPResponse;
import com.jalsator.net.cache.ICacheStrategy;

/**
 * Always goes to the network.
 */
public class NoCacheStrategy implements ICacheStrategy
{
	@Override
	public boolean requiresConnection(HTTPResponse p_cachedResponse)
	{
		return true;
	}
}
