/*
 * Plugs this app into the base widget provider. Each widget ID gets an AppWidget, updates run
 * through UpdateService, and the live instances come from the map held by the injected
 * WidgetInstanceManager.
 */
package com.ixnovan.app.widget;

import android.content.Context;
import android.content.Intent;

import com.ixnovan.app.widget.services.UpdateService;
import com.jalsator.appwidget.BaseAppWidget;
import com.jalsator.appwidget.BaseAppWidgetProvider;
import com.jalsator.appwidget.WidgetInstanceManager;

import java.util.HashMap;

import javax.inject.Inject;

public class AppWidgetProvider extends BaseAppWidgetProvider 
{
	@Inject protected WidgetInstanceManager m_widgets;
	
	public AppWidgetProvider()
	{
		super();
	}

	@Override
	protected BaseAppWidget createWidget(Context p_context, int p_widgetID)
	{
		return new AppWidget(p_context, p_widgetID);
	}
	
	@Override
	protected Intent getUpdateIntent(Context p_context)
	{
		return new Intent(p_context, UpdateService.class);	
	}
	
	@Override
	protected HashMap<Integer, BaseAppWidget> getWidgets()
	{
		return m_widgets.get();
	}
}
