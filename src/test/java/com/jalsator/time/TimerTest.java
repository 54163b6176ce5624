/*
 * Checks that a Timer delivers TimerCompletedEvent to its registered listener exactly once after
 * its 250 ms delay, and not at all when reset before the delay ends. Time passes only by advancing
 * Robolectric's main looper clock.
 */
package com.jalsator.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalsator.time.events.TimerCompletedEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The delay before a list or post requests its data: a reset (paging on quickly) sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    public static class Listener {
        int completed;

        @Subscribe
        public void onServiceDelayCompleted(TimerCompletedEvent p_event) {
            completed++;
        }
    }

    @Test
    public void completesOnceAfterItsDelayUnlessReset() {
        Timer timer = new Timer(250L, 1);
        Listener listener = new Listener();
        timer.registerListener(listener);

        timer.start();
        // Reset right after start: 300 ms of idling, past the delay, still delivers nothing.
        timer.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, listener.completed);

        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, listener.completed);
        // Once it has completed, the timer reports that it is no longer running.
        assertFalse(timer.getRunning());
    }
}
