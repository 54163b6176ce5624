package com.calsato.network;

import com.calsato.navigation.model.NavigationItem;

import java.util.ArrayList;

public class CacheManager
{
	/**
	 * This method returns a new instance of the CacheManager.
	 * @return Instance of the CacheManager
     */
	public static synchronized CacheManager getInstance()
	{
		// Each call creates a separate instance, so no state is shared between callers.
		return new CacheManager();
	}

	/**
	 * This method fetches a list of navigation items from the cache. It currently always returns an empty list.
	 * @return List of Navigation Items from the cache
     */
	public synchronized ArrayList<NavigationItem> getNavigationItemsFromCache()
	{
		return new ArrayList<>();
	}

	/**
	 * verticalString is ignored; every call returns NavigationItem.getEmptyNavigationItem().
	 */
	public synchronized NavigationItem getNavigationItemFromCache(String verticalString)
	{
		return NavigationItem.getEmptyNavigationItem();
	}
}
