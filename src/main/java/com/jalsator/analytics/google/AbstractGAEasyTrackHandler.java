/*
 * Base for track handlers bound to one Tracker; GAEasyTracker.addHandler calls initialize to hand
 * over that tracker.
 */
package com.jalsator.analytics.google;

import com.calsato.analytics.tracking.ITrackHandler;
import com.google.android.gms.analytics.Tracker;

abstract public class AbstractGAEasyTrackHandler implements ITrackHandler 
{
    
    protected boolean m_initialized;
    protected Tracker m_tracker;

    protected void initialize(Tracker p_tracker)
    {
        
        m_initialized = true;
        m_tracker = p_tracker;

    }

}
