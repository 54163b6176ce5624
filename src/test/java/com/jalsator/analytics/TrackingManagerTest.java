package com.jalsator.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calsato.analytics.tracking.ActivityLifeCycleState;
import com.calsato.analytics.tracking.ITrack;
import com.calsato.analytics.tracking.ITracker;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tracks held back until a tracker is there, then sent in their order. */
@RunWith(RobolectricTestRunner.class)
public class TrackingManagerTest {

    /** A hang fails the case: JUnit runs the body on a thread of its own and stops waiting. */
    @Rule
    public final Timeout timeout = Timeout.seconds(10);

    @Test
    public void tracksHeldWithNoTrackerGoOutInTheirOrderWhenOneIsAdded() {
        ArrayList<String> sent = new ArrayList<String>();
        TrackingManager manager = new TrackingManager();
        manager.queued(true);
        manager.track(() -> "first");
        manager.track(() -> "second");
        manager.queued(false);

        manager.addTracker("log", new ITracker() {
            @Override
            public void track(ITrack p_track) {
                sent.add(p_track.getID());
            }

            @Override
            public void setActivityState(Activity p_activity, ActivityLifeCycleState p_state) {
            }
        });
        manager.track(() -> "third");
        assertEquals(Arrays.asList("first", "second", "third"), sent);
    }
}
