/*
 * A LinearLayout that receives the back key before the soft keyboard does and passes one complete
 * press to the hosting MainActivity's onBackPressed.
 */
package com.ixnovan.app.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.ixnovan.app.MainActivity;

public class SearchLayout extends LinearLayout {
    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event){
        MainActivity primeActivity = (MainActivity) getContext();
        // The first down press starts tracking; the matching up, if not cancelled, calls
        // onBackPressed. Repeats and other keys fall through to default dispatch.
        if (primeActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    primeActivity.onBackPressed();
                    return true;
                }
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }
}
