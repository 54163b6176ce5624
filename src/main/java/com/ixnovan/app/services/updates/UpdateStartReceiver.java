/*
 * Receives the update alarm's broadcast and starts UpdateService; the service itself ignores
 * repeated starts while an update is running.
 */
package com.ixnovan.app.services.updates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateStartReceiver extends BroadcastReceiver
{
    //  OVERRIDE METHODS
    //
    @Override
    public void onReceive( Context p_context, Intent p_intent ) 
    {  
        p_context.startService( new Intent( p_context, UpdateService.class ) );     
    }
}
