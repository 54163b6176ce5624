package com.jalsator.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    private final static AtomicInteger k_NextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link android.view.View#setId(int)}. This value will
     * not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = k_NextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // If another thread moved the counter first, the swap fails and the loop retries, so
            // every caller gets a distinct id until the range wraps to 1.
            if (k_NextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
