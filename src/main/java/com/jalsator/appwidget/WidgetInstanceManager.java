/*
 * Holds one mutable map from widget ID to BaseAppWidget. get returns the map itself, so callers'
 * additions and removals change this object's state.
 */
package com.jalsator.appwidget;

import java.util.HashMap;

public class WidgetInstanceManager
{
	// PROTECTED PROPERTIES
	protected HashMap<Integer, BaseAppWidget> m_widgets;
	
	// CONTRUCTORS
	public WidgetInstanceManager()
	{
		m_widgets = new HashMap<Integer, BaseAppWidget>();
	}
	
	// PUBLIC METHODS
	public HashMap<Integer, BaseAppWidget> get()
	{
		return m_widgets;
	}
}
