/*
 * Starts the periodic background update. On any broadcast it sets an inexact repeating wall-clock
 * alarm that first fires right away and then about every 30 minutes, each time broadcasting to
 * UpdateStartReceiver.
 */
package com.ixnovan.app.services.updates;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

public class UpdateScheduleReceiver extends BroadcastReceiver
{
    //  OVERRIDE METHODS
    //
    @Override
    public void onReceive( Context p_context, Intent p_intent )
    {
        //  Set the alarm here.
        //
        AlarmManager alarmMgr          = (AlarmManager)p_context.getSystemService( Context.ALARM_SERVICE );
        Intent intent                  = new Intent( p_context, UpdateStartReceiver.class );
        PendingIntent recurringUpdate  = PendingIntent.getBroadcast( p_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT );
        // 0.5 × 3,600,000 ms gives 1,800,000 ms; the double product is cast back to long for the
        // alarm call.
        long interval                  = (long)( 0.5 * DateUtils.HOUR_IN_MILLIS );  //  Hard coded 30 minutes

        alarmMgr.setInexactRepeating( AlarmManager.RTC, System.currentTimeMillis(), interval, recurringUpdate );
    }
}
