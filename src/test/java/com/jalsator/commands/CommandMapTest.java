/*
 * Posts CommandEvents on a fresh Otto Bus to a registered Screen. Its subscriber hands each
 * event's type and data to its CommandMap, and the case checks that only the command added under
 * that type runs.
 */
package com.jalsator.commands;

import static org.junit.Assert.assertEquals;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Commands fire as the app fires them: a CommandEvent posted on the Bus, mapped by its type. */
@RunWith(RobolectricTestRunner.class)
public class CommandMapTest {

    /** Subscribes as MainActivity does. */
    public static class Screen {
        final CommandMap commands = new CommandMap();

        @Subscribe
        public void onCommandEventFired(CommandEvent p_event) {
            // The type picks the command and the data is what that command receives; here the
            // added command appends the data to the test's list.
            commands.execute(p_event.type, p_event.data);
        }
    }

    @Test
    public void anEventReachesTheCommandOfItsTypeWithItsData() {
        ArrayList<Object> opened = new ArrayList<>();
        Screen screen = new Screen();
        screen.commands.add("openPost", opened::add);
        Bus bus = new Bus();
        bus.register(screen);

        bus.post(new CommandEvent("openPost", "first post"));
        bus.post(new CommandEvent("openUnknown", "ignored"));

        assertEquals(Arrays.asList("first post"), opened);
    }
}
