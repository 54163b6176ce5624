package com.jalsator.net.cache.strategies;

import com.jalsator.net.HTTPResponse;
import com.jalsator.net.cache.ICacheStrategy;

/**
 * Serves a cached response while it is younger than the duration, in milliseconds.
 */
public class DurationCacheStrategy implements ICacheStrategy
{
	protected long m_duration;
	
	public DurationCacheStrategy(long p_duration)
	{
		m_duration = p_duration;
	}
	
	@Override
	public boolean requiresConnection(HTTPResponse p_cachedResponse)
	{
		return p_cachedResponse == null || System.currentTimeMillis() - p_cachedResponse.timestamp >= m_duration;
	}
}
