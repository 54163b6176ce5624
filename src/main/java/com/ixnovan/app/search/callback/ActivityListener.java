/*
 * Callbacks a host forwards on configuration changes and drawer open/close.
 */
package com.ixnovan.app.search.callback;

import android.content.res.Configuration;

public interface ActivityListener {
    void onConfigurationChanged(Configuration newConfig);
    void drawerStateChanged( boolean isOpen );
}
