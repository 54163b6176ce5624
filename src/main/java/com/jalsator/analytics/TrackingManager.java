package com.jalsator.analytics;

import android.app.Activity;

import com.calsato.analytics.tracking.ActivityLifeCycleState;
import com.calsato.analytics.tracking.ITrack;
import com.calsato.analytics.tracking.ITracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends each track to every registered tracker. Tracks are held back while queued is on or no
 * tracker exists.
 */
public class TrackingManager
{

    // Protected Members

    protected ActivityLifeCycleState m_activityState;
    protected WeakReference<Activity> m_context;
    protected boolean m_enabled;
    protected boolean m_queued;
    protected ArrayList<ITrack> m_queuedTracks;
    protected HashMap<String,ITracker> m_trackers;

    // Constructor

    public TrackingManager()
    {
        this.m_enabled = true;
        this.m_queued = false;
        this.m_queuedTracks = new ArrayList<ITrack>();
        this.m_trackers = new HashMap<String, ITracker>();
    }

    // Public Accessors

    public boolean enabled()
    {
        return this.m_enabled;
    }

    public void enabled(Boolean p_value)
    {
        this.m_enabled = p_value;
    }

    public Boolean queued()
    {
        return this.m_queued;
    }

    public void queued(Boolean value)
    {
        if(value != this.m_queued){
            this.m_queued = value;
            // Turning queueing off sends the held tracks in their original order; with no tracker
            // yet they stay held, as track() would only queue them again.
            if(!value && this.m_trackers.size() > 0)this.trackItemsInQueue();
        }
    }

    // Public Methods

    public void addTracker(String p_ID, ITracker p_tracker)
    {
        this.m_trackers.put(p_ID, p_tracker);
        // A tracker added after setActivityState gets the last known state at once, but only while
        // that activity is still alive.
        if(this.m_activityState != null && this.m_context != null && this.m_context.get() != null)
            p_tracker.setActivityState(this.m_context.get(), this.m_activityState);
    }

    public void clearQueue()
    {
            this.m_queuedTracks.clear();
    }

    public ITracker getTracker(
        String p_ID
    ){
        return this.m_trackers.get(p_ID);
    }

    public Boolean hasTracker(
        String p_ID
    ){
        return m_trackers.containsKey(p_ID);
    }

    public void removeTracker(String p_ID)
    {
        this.m_trackers.remove(p_ID);
    }

    public void setActivityState(Activity p_context, ActivityLifeCycleState p_state)
    {
        this.m_activityState = p_state;
        this.m_context = new WeakReference<Activity>(p_context);
        // A failing tracker must not stop the others, so its errors are dropped.
        for(ITracker tracker : m_trackers.values()) {
            try {
                tracker.setActivityState(p_context, p_state);
            } catch (Throwable e){

            }
        }
    }

    public void track(ITrack p_track)
    {
        // While disabled, tracks are dropped, not queued.
        if(this.m_enabled)
        {
            if(this.m_queued || this.m_trackers.size() == 0)
            {
                this.m_queuedTracks.add(p_track);
            }
            else
            {
                // Sends earlier held tracks first so their order is kept.
                this.trackItemsInQueue();
                for(ITracker tracker : m_trackers.values()) {
                    try {
                        tracker.track(p_track);
                    } catch (Throwable e){

                    }
                }
            }
        }
    }

    public void trackItemsInQueue()
    {
        // Call only when queued is off and a tracker exists. Each item goes back through track(),
        // which would otherwise add it to the queue again. The queue is taken whole first, so each
        // item's own track() finds it empty and sends that item at once, in the original order.
        ArrayList<ITrack> queuedTracks = this.m_queuedTracks;
        this.m_queuedTracks = new ArrayList<ITrack>();
        for(ITrack queuedTrack : queuedTracks)
        {
            this.track(queuedTrack);
        }
    }
}
