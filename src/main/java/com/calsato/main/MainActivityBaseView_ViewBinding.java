/*
 * Binds three views of a MainActivityBaseView from a source view by id, and clears them again. The
 * one-argument constructor uses the target as its own source. unbind nulls the target's fields and
 * can run only once: a second call finds the stored target already null and throws.
 */
package com.calsato.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calsato.R;
import com.calsato.navigation.MainToolBar;

public class MainActivityBaseView_ViewBinding implements Unbinder {
    private MainActivityBaseView target;

    public MainActivityBaseView_ViewBinding(MainActivityBaseView target) {
        this(target, target);
    }

    public MainActivityBaseView_ViewBinding(MainActivityBaseView target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is missing or the view has a
        // different type.
        target.mainScreenContainer = Utils.findRequiredViewAsType(source, R.id.main_screen_container, "field 'mainScreenContainer'", LinearLayout.class);
        target.secondaryScreenContainer = Utils.findRequiredViewAsType(source, R.id.secondary_screen_container, "field 'secondaryScreenContainer'", FrameLayout.class);
        target.appMainToolbar = Utils.findRequiredViewAsType(source, R.id.app_main_toolbar, "field 'appMainToolbar'", MainToolBar.class);
    }

    @Override
    public void unbind() {
        MainActivityBaseView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainScreenContainer = null;
        target.secondaryScreenContainer = null;
        target.appMainToolbar = null;
    }
}
