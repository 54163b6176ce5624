/*
 * Schedules the daily notification run. On any broadcast it sets an inexact repeating wall-clock
 * alarm whose first trigger is tomorrow at the hour read from resources. The alarm then repeats
 * about every 24 hours, firing the start broadcast built by NotificationUtil.
 */
package com.ixnovan.app.services.notifications;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnovan.app.R;

import java.util.Calendar;

public class NotificationScheduleReceiver extends BroadcastReceiver
{
    //  OVERRIDE METHODS
    //
    @Override
    public void onReceive( Context p_context, Intent p_intent ) 
    {
        // Set the alarm here.

        AlarmManager alarmMgr      = (AlarmManager)p_context.getSystemService(Context.ALARM_SERVICE);
        
        Calendar now               = Calendar.getInstance();
        long milliSecondsInADay    = 1000 * 60 * 60 * 24;
        
        //  First run is tomorrow at the configured hour.
        //
        now.setTimeInMillis( System.currentTimeMillis() );
        // Calendar is lenient by default, so adding one to the last day of a month rolls over; for
        // example, January 31 becomes February 1.
        now.set( Calendar.DAY_OF_MONTH, now.get( Calendar.DAY_OF_MONTH ) + 1 );
        now.set( Calendar.HOUR_OF_DAY, p_context.getResources().getInteger( R.integer.notification_run_hour ) );
        now.set( Calendar.MINUTE, 0 );
        
        alarmMgr.setInexactRepeating( AlarmManager.RTC, now.getTimeInMillis(), milliSecondsInADay, NotificationUtil.createStartIntent( p_context ) );
     }
}
