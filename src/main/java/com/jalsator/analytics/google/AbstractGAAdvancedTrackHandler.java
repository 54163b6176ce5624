/*
 * Base for track handlers that work with a GoogleAnalytics instance and a table of named trackers,
 * both handed in through initialize.
 */
package com.jalsator.analytics.google;

import com.calsato.analytics.tracking.ITrackHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Hashtable;

abstract public class AbstractGAAdvancedTrackHandler implements ITrackHandler 
{
    
    protected GoogleAnalytics m_analyticsMgr;

    protected boolean m_initialized;
    protected Hashtable<String,Tracker> m_trackers;

    /**
     * Marks the handler ready and keeps the references it is given.
     */
    protected void initialize(GoogleAnalytics p_analyticsMgr, Hashtable<String,Tracker> p_trackers)
    {
        
        m_initialized = true;
        m_analyticsMgr = p_analyticsMgr;
        m_trackers = p_trackers;

    }

}
