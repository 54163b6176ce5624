/*
 * Routes each track to the handler registered under that track's ID. Every handler shares one
 * Tracker, built from the analytics XML resource. Tracks sent while the tracker is disabled are
 * dropped, and so are tracks with no matching handler.
 */
package com.jalsator.analytics.google;

import android.app.Activity;
import android.content.Context;

import com.ixnovan.app.R;
import com.calsato.analytics.tracking.ITrack;
import com.calsato.analytics.tracking.ITrackHandler;
import com.calsato.analytics.tracking.ITracker;
import com.calsato.analytics.tracking.ActivityLifeCycleState;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Hashtable;

public class GAEasyTracker implements ITracker 
{

    public static final String ID = "GAEasyTracker";

    public boolean enabled = true;

    protected Tracker m_tracker;
    protected Hashtable<String,ITrackHandler> m_handlers;

    public GAEasyTracker(Context p_context)
    {

        this.m_tracker = GoogleAnalytics.getInstance(p_context).newTracker(R.xml.analytics);
        this.m_handlers = new Hashtable<String,ITrackHandler>();

    }

    public void addHandler(String p_ID, ITrackHandler p_handler)
    {
        
        // A handler must extend AbstractGAEasyTrackHandler or this cast throws. It is initialized
        // before it is stored, so every stored handler already has the tracker.
        AbstractGAEasyTrackHandler handler = (AbstractGAEasyTrackHandler)p_handler;
        handler.initialize(this.m_tracker);

        this.m_handlers.put(p_ID, handler);

    }

    public ITrackHandler getHandler(String p_ID)
    {

        return this.m_handlers.get(p_ID);

    }

    public void removeHandler(String p_ID)
    {

        this.m_handlers.remove(p_ID);

    }

    public void setActivityState(Activity p_context, ActivityLifeCycleState p_state)
    {

    }

    public void track(ITrack p_data)
    {

        // Each ID maps to one handler, because adding again under the same ID replaces the earlier
        // handler.
        if(this.enabled && this.m_handlers.containsKey(p_data.getID()))
        {
            this.m_handlers.get(p_data.getID()).track(p_data);
        }

    }

}
