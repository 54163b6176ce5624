/*
 * Receives the broadcast fired by the notification alarm and starts NotificationService, which
 * does the loading and posting.
 */
package com.ixnovan.app.services.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationStartReceiver extends BroadcastReceiver
{
    //  OVERRIDE METHODS
    //
    @Override
    public void onReceive( Context p_context, Intent p_intent ) 
    {
        Log.i("I make it to notificationstartreciever","onRecieve");
        
        p_context.startService( new Intent( p_context, NotificationService.class ) );     
    }
}
