/*
 * Routes tracking events to handlers registered under each event's ID, which report them to Google
 * Analytics. configure keeps the config and rebuilds one Tracker per suite, keyed by suite name.
 * addHandler gives each handler the shared analytics instance and that tracker table before
 * storing it. track drops every event until configure has been called with an enabled config.
 */
package com.jalsator.analytics.google;

import android.app.Activity;
import android.content.Context;

import com.calsato.analytics.tracking.ITrack;
import com.calsato.analytics.tracking.ITrackHandler;
import com.calsato.analytics.tracking.ITracker;
import com.calsato.analytics.tracking.ActivityLifeCycleState;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Hashtable;

public class GAAdvancedTracker implements ITracker
{
	// =======================================================================
	// Static Properties
	// =======================================================================
	
	public static final String ID = "GAAdvancedTracker";

	// =======================================================================
	// Fields
	// =======================================================================

    protected GAConfig m_config;
	protected GoogleAnalytics m_analyticsMgr;
	protected Hashtable<String, ITrackHandler> m_handlers;
    protected Hashtable<String, Tracker> m_trackers;
	
	// =======================================================================
	// Setup
	// =======================================================================
	
	public GAAdvancedTracker(Context context)
	{
		super();
		
        m_analyticsMgr = GoogleAnalytics.getInstance(context);
		m_handlers = new Hashtable<String, ITrackHandler>();
        m_trackers = new Hashtable<String, Tracker>();
	}

    public void configure(GAConfig config)
    {
        this.m_config = config;

        // Clearing keeps the same table instance that was already passed to handlers, instead of
        // replacing it with a new one.
        this.m_trackers.clear();

        for (GASuite suite : config.suites)
        {
            // unnamed suites are keyed by their tracking ID
            if (suite.name == null) suite.name = suite.trackingID;

            Tracker tracker = this.m_analyticsMgr.getTracker(suite.name, suite.trackingID);

            // "&sf" is the Google Analytics sample-rate field, and it is only set when the config
            // supplies a rate.
            if (config.samplingRate != null) tracker.set("&sf", config.samplingRate);

            this.m_trackers.put(suite.name, tracker);
        }
    }
	
	// =======================================================================
	// Methods
	// =======================================================================
	
	@Override
	public void setActivityState(Activity activity, ActivityLifeCycleState state)
	{
		
	}

    public void addHandler(String ID, ITrackHandler handler)
    {
        // A handler that is not an AbstractGAAdvancedTrackHandler makes the cast throw
        // ClassCastException, so nothing gets registered.
        AbstractGAAdvancedTrackHandler trackHandler = AbstractGAAdvancedTrackHandler.class.cast(handler);
        trackHandler.initialize(this.m_analyticsMgr, this.m_trackers);

        // Registering again under an existing ID replaces the earlier handler.
        this.m_handlers.put(ID, trackHandler);
    }

    public ITrackHandler getHandler(String ID)
    {
        return this.m_handlers.get(ID);
    }

    public void removeHandler(String ID)
    {
        this.m_handlers.remove(ID);
    }

    @Override
	public void track(ITrack data)
	{
        // This check also guards the case where configure was never called.
        if (this.m_config == null || !this.m_config.enabled)
        {
            return;
        }

		// Events whose ID has no registered handler are silently ignored.
		if (!this.m_handlers.containsKey(data.getID())) return;

		this.m_handlers.get(data.getID()).track(data);
	}
}
