/*
 * Android widget provider base that keeps one BaseAppWidget per widget ID, in the map from
 * getWidgets, and forwards system broadcasts to those objects. Each callback first calls init,
 * which asks BaseApplication to set up dependencies once per provider object. onUpdate creates
 * missing instances and onDeleted removes and destroys them. onReceive either calls update on
 * every instance for ACTION_APPWIDGET_UPDATE or hands the intent to the instance named by
 * EXTRA_APPWIDGET_ID. onEnabled and onDisabled start and stop a repeating alarm that fires the
 * service intent from getUpdateIntent.
 */
package com.jalsator.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.jalsator.app.BaseApplication;

import java.util.HashMap;

public abstract class BaseAppWidgetProvider extends AppWidgetProvider
{
	// PRIVATE CONSTANTS
	private static final String K_LOG_TAG = "BASE_APP_WIDGET_PROVIDE";
	
	// PROTECTED PROPERTIES
	protected boolean m_initialized;
	protected PendingIntent m_updateService;

	// PROTECTED METHODS
	protected abstract BaseAppWidget createWidget(Context p_context, int p_ID);
	
	/**
	 * Returning null turns startUpdateService, and the service part of stopUpdateService, into
	 * no-ops. A subclass returns the service intent that the alarm should start.
	 */
	protected Intent getUpdateIntent(Context p_context)
	{	
		return null;
	}
	
	/**
	 * Sets the repeat period of the alarm in milliseconds.
	 */
	protected long getUpdateInterval()
	{
		return AlarmManager.INTERVAL_HALF_HOUR;
	}
	
	protected void init(final Context p_context)
	{
		// The guard limits setupDependencies to one call per provider object. The cast requires
		// the application class to extend BaseApplication.
		if (!m_initialized)
		{
			BaseApplication application = (BaseApplication)p_context.getApplicationContext();
			
			// SETUP DEPENDENCIES
			application.setupDependencies(this);
			
			// SET INITIALIZED
			m_initialized = true;
		}
	}
	
	/**
	 * Instances made in onUpdate are found again in later callbacks only if this map lives longer
	 * than the provider object, as the existing comment in stopUpdateService notes.
	 */
	protected abstract HashMap<Integer, BaseAppWidget> getWidgets();

	protected void startUpdateService(Context p_context)
	{
		Intent updateIntent = getUpdateIntent(p_context);
		
		if (updateIntent != null)
		{
			AlarmManager alarmMgr = (AlarmManager) p_context.getSystemService(Context.ALARM_SERVICE);		
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the
			// same intent. As a result, repeated onEnabled calls leave one alarm target.
			m_updateService = PendingIntent.getService(p_context, 0, updateIntent, PendingIntent.FLAG_CANCEL_CURRENT);	
			
			// RTC does not wake the device. The first firing is near the current time, and later
			// ones come about every getUpdateInterval milliseconds, which the system may batch.
			alarmMgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), getUpdateInterval(), m_updateService);
		}
	}
	
	protected void stopUpdateService(Context p_context)
	{
		AlarmManager alarmMgr = (AlarmManager) p_context.getSystemService(Context.ALARM_SERVICE);
		Intent updateIntent = getUpdateIntent(p_context);
		
		if (updateIntent != null)
		{
			p_context.stopService(updateIntent);
			// Each broadcast reaches a new provider object, so the alarm's intent is made again to
			// cancel it.
			alarmMgr.cancel(PendingIntent.getService(p_context, 0, updateIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		}
		
		// This field is set only if this same object ran startUpdateService.
		if (m_updateService != null)
		{	
			alarmMgr.cancel(m_updateService);
		}
	}
	
	// PUBLIC METHODS
	@Override
	public void onDeleted(Context p_context, int[] p_appWidgetIds)
	{
		super.onDeleted(p_context, p_appWidgetIds);
		
		// INITIALIZE
		init(p_context);

		// GET WIDGETS
		HashMap<Integer, BaseAppWidget> widgets = getWidgets();
		
		// SEND DESTROY TO WIDGET INSTANCES
		for (int i = 0; i < p_appWidgetIds.length; i ++)
		{
			// remove returns null for IDs with no instance in the map, so destroy is skipped for
			// them.
			BaseAppWidget widget = widgets.remove(p_appWidgetIds[i]);
			
			if (widget != null)
			{
				widget.destroy(p_context); 
			}
		}
	}
	
	@Override
	public void onDisabled(Context p_context)
	{
		super.onDisabled(p_context);
		
		// INITIALIZE
		init(p_context);
		
		// STOP UPDATE SERVICE
		stopUpdateService(p_context);
	}
	
	@Override
	public void onEnabled(Context p_context)
	{
		super.onEnabled(p_context);
		
		// INITIALIZE
		init(p_context);

		// START UPDATE SERVICE 
		startUpdateService(p_context);
	}

	@Override
	public void onReceive(Context p_context, Intent p_intent)
	{
		// The superclass call dispatches standard widget actions to onUpdate and the other
		// callbacks before the code below runs.
		super.onReceive(p_context, p_intent);
		
		// INITIALIZE
		init(p_context);
		
		// GET WIDGETS
		HashMap<Integer, BaseAppWidget> widgets = getWidgets();
		
		// UPDATE  ALL
		if (BaseAppWidget.ACTION_APPWIDGET_UPDATE.equals(p_intent.getAction()))
		{
			// SEND UPDATE
			for (BaseAppWidget widget : widgets.values())
			{	
				widget.update(p_context);
			}
		}
		// TRIGGER EVENT ON  WIDGET
		else
		{
			
			if (p_intent.getExtras() != null)
			{
				// getInt yields 0 when the key is absent, so such an intent reaches the widget
				// with ID 0 if one exists.
				int widgetID = p_intent.getExtras().getInt(BaseAppWidget.EXTRA_APPWIDGET_ID);
				
				if (widgets.containsKey(widgetID))
				{
					try
					{	
						// Throwables from a widget's action are caught here, so they end neither
						// this loop nor onReceive.
						widgets.get(widgetID).performAction(p_context, p_intent);
					}
					catch (Throwable e)
					{
					}
				}
			}
		}
	}
	
	@Override
	public void onUpdate(Context p_context, AppWidgetManager p_appWidgetManager, int[] p_appWidgetIds)
	{
		super.onUpdate(p_context, p_appWidgetManager, p_appWidgetIds);
		
		// INITIALIZE
		init(p_context);

		// GET WIDGETS
		HashMap<Integer, BaseAppWidget> widgets = getWidgets();
		
		// ADD NEW INSTANCES
		for (int i = 0; i < p_appWidgetIds.length; i++)
		{
			int id = p_appWidgetIds[i];
			
			// CREATE WIDGET INSTANCE 
			if (!widgets.containsKey(id))
			{
				// Existing instances are kept, so repeated onUpdate calls for the same ID do not
				// call createWidget again.
				widgets.put(id, createWidget(p_context, id));
			}
		}
	}
}
