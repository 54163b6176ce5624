/*
 * Base for one home-screen widget instance keyed by its widget ID, with empty init, update,
 * performAction and destroy hooks for subclasses to override. The provider creates it, calls
 * update on update broadcasts, routes other broadcasts to performAction and calls destroy on
 * deletion. createWidgetIntent builds broadcast PendingIntents that carry this ID back to the
 * provider.
 */
package com.jalsator.appwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalsator.ioc.Actor;

public class BaseAppWidget extends Actor
{
	// PUBLIC STATIC CONSTANTS
	public static final String ACTION_APPWIDGET_UPDATE = "actionAppWidgetUpdate";
	/**
	 * BaseAppWidgetProvider.onReceive reads this extra to pick which widget instance gets
	 * performAction.
	 */
	public static final String EXTRA_APPWIDGET_ID = "extraBaseAppWidgetID";
	public static final String EXTRA_APPWIDGET_INTENT_TYPE = "extraBaseAppWidgetIntentType";
	
	// PROTECTED STATIC PROPERTIES
	protected static int k_intentID = 0;
	
	// PROTECTED PROPERTIES
	protected int m_ID;
	
	// CONSTRUCTORS
	public BaseAppWidget(final Context p_context, final int p_ID)
	{
		super(p_context);
		
		// The ID is stored before init runs, so an init override can already read m_ID.
		m_ID = p_ID;
		
		init(p_context);
	}
	
	// PUBLIC METHODS
	public void destroy(final Context p_context)
	{
	}
	
	public void init(final Context p_context)
	{
	}
	
	public void performAction(final Context p_context, final Intent p_intent)
	{
	}
	
	public void update(final Context p_context)
	{
	}
	
	// PROTECTED METHODS
	protected PendingIntent createWidgetIntent(final Context p_context, final Class<?> p_providerClass, final Bundle p_extras)
	{
		// CREATE INTENT
		final Intent intent = new Intent(p_context, p_providerClass);
		
		// ADD EXTRAS
		intent.putExtras(p_extras);
		// This runs after the caller's extras, so it overwrites any EXTRA_APPWIDGET_ID in
		// p_extras. The static k_intentID counter gives each call a new request code, so
		// FLAG_UPDATE_CURRENT does not fold intents from different widgets or buttons into one.
		intent.putExtra(EXTRA_APPWIDGET_ID, m_ID);
		
		// RETURN PENDING BROADCAST
		return PendingIntent.getBroadcast(p_context, k_intentID++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
