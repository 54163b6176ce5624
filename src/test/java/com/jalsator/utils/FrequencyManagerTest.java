/*
 * Checks the results of FrequencyManager.check over repeated calls. A checks-only manager passes
 * on its third check, and ignoreForever blocks it even after reset. A manager built with defaults
 * passes none of ten immediate checks.
 */
package com.jalsator.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule behind the app-rating prompt: how many checks pass before it shows, and "never". */
@RunWith(RobolectricTestRunner.class)
public class FrequencyManagerTest {

    private FrequencyManager manager(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return new FrequencyManager(app, name, FrequencyManager.FrequencyType.CHECKS_ONLY, 3, 0);
    }

    @Test
    public void passesOnTheThirdCheckAndNeverAfterIgnoreForever() {
        FrequencyManager rater = manager("rate");
        assertEquals(false, rater.check(0, 3));
        assertEquals(false, rater.check(0, 3));
        assertEquals(true, rater.check(0, 3));
        rater.ignoreForever();
        assertEquals(false, rater.check(0, 3));
        // reset does not lift ignoreForever, as the check that follows still returns false.
        rater.reset();
        assertEquals(false, rater.check(0, 3));
    }

    @Test
    public void daysAndChecksAreBothNeededByDefault() {
        FrequencyManager rater = new FrequencyManager(RuntimeEnvironment.getApplication(), "both");
        // Ten checks in a row with no time passing between them, and none of them passes.
        for (int i = 0; i < 10; i++) {
            assertEquals(false, rater.check());
        }
    }
}
