/*
 * Service that, on every start, sends an explicit broadcast with the action
 * "actionAppWidgetUpdate" to the app's widget provider so the widget refreshes.
 */
package com.ixnovan.app.widget.services;

import android.content.Context;
import android.content.Intent;

import com.ixnovan.app.widget.AppWidgetProvider;
import com.jalsator.app.BaseService;

public class UpdateService extends BaseService {

	// initialization
	@Override
	public int onStartCommand(Intent p_intent, int p_flags, int p_startId) {
			
		Context context = getApplicationContext();
		Intent appWidgetUpdate = new Intent(context, AppWidgetProvider.class);
		appWidgetUpdate.setAction("actionAppWidgetUpdate");
		sendBroadcast(appWidgetUpdate);
		
		// Returns the sticky start mode, which asks Android to recreate the service if it is
		// killed.
		return BaseService.START_STICKY;
	}
}
