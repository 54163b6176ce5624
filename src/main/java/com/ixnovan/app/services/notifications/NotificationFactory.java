/*
 * Builds and posts one expandable notification from two bitmaps. The small image becomes the large
 * icon of the collapsed view, and the big image fills the expanded picture view, with title and
 * text taken from string resources. Every call uses the same fixed ID, so a new notification
 * replaces the previous one instead of adding another.
 */
package com.ixnovan.app.services.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.ixnovan.app.MainActivity;
import com.ixnovan.app.R;

public class NotificationFactory 
{
    //  PROTECTED CONSTS
    //
    protected static final int k_NOTIFICATION_ID = 0;
    
    //  PUBLIC METHODS
    //
    public static void create( Context p_context, Bitmap p_smallImage, Bitmap p_bigImage )
    {
        Resources resources              = p_context.getResources();
        NotificationCompat.Builder bld   = new NotificationCompat.Builder( p_context );
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses an existing
        // matching PendingIntent and updates its extras rather than making a new one.
        PendingIntent pendingIntent      = PendingIntent.getActivity( p_context, 0, new Intent( p_context, MainActivity.class ), PendingIntent.FLAG_UPDATE_CURRENT );
        NotificationManager notificationsMgr = (NotificationManager)p_context.getSystemService( Context.NOTIFICATION_SERVICE );

        
        style.bigPicture( p_bigImage );
        style.setBigContentTitle( resources.getString( R.string.notification_title ) );
        style.setSummaryText( resources.getString( R.string.notification_text ) );
        style.bigLargeIcon( BitmapFactory.decodeResource( p_context.getResources(), R.drawable.ic_notification ) );
        
        bld.setLargeIcon( p_smallImage );
        bld.setSmallIcon( R.drawable.ic_launcher );
        bld.setContentText( resources.getString( R.string.notification_text ) );
        bld.setContentTitle( resources.getString( R.string.notification_title ) );
        bld.setTicker( resources.getString( R.string.notification_ticker ) );
        // The notification is dismissed once the user taps it.
        bld.setAutoCancel( true );
        bld.setContentIntent( pendingIntent );
        bld.setStyle( style );
        
        notificationsMgr.notify( k_NOTIFICATION_ID, bld.build() );
    }
}
