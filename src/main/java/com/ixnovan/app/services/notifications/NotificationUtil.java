/*
 * Turns the daily notification on or off: enabling sends a broadcast to
 * NotificationScheduleReceiver, which sets the alarm, and disabling cancels that alarm. The
 * alarm's target comes from createStartIntent in both cases, so scheduling and cancelling refer to
 * the same NotificationStartReceiver broadcast with request code 0.
 */
package com.ixnovan.app.services.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtil 
{
    //  PUBLIC STATIC METHODS
    //
    public static PendingIntent createStartIntent( Context p_context )
    {
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before a new one is
        // created.
        return PendingIntent.getBroadcast( p_context, 0, new Intent( p_context, NotificationStartReceiver.class ), PendingIntent.FLAG_CANCEL_CURRENT );

    }
    
    public static void enableNotifications( Context p_context, boolean p_enabled )
    {
        try
        {
            if ( p_enabled == true )
            {
                p_context.sendBroadcast( new Intent( p_context, NotificationScheduleReceiver.class ) );
            }
            
            else
            {
                // Cancel the alarm.
               
                AlarmManager alarmMgr = (AlarmManager)p_context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(createStartIntent(p_context));
            }
    
            
        }
        
        catch ( Exception e )
        {
            //  Failures to schedule or cancel are ignored.
            //
        }
    }
}
