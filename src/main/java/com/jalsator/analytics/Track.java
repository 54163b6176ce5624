/*
 * A plain analytics event that holds only an ID, which trackers use to choose a handler.
 */
package com.jalsator.analytics;

import com.calsato.analytics.tracking.ITrack;

public class Track implements ITrack {

    public String ID;

    public Track(){}

    public Track(
        String p_ID
    ) {

        ID = p_ID;

    }

    public String getID(){
        return ID;
    }
}
