/*
 * A FrameLayout base for composite views that, outside the layout editor, hands itself to the
 * application's setupDependencies during construction and can inflate its own content. Its addView
 * overrides detach a child from any current parent first, so a view can be moved here from another
 * container. Its removeView acts only on its own direct children.
 */
package com.jalsator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalsator.app.BaseApplication;

public class UIComponent extends FrameLayout {

    /**
     * This initializer runs right after the FrameLayout constructor returns, so the inflater is
     * ready before any init() call in the constructor bodies.
     */
    protected LayoutInflater m_inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    protected Object m_initData;

    public UIComponent(Context p_context) {
        this(p_context, null, 0);
    }

    public UIComponent(Context p_context, Object p_data) {
        super(p_context);

        // Set before init() so an overriding init can read it; the other constructors leave it
        // null.
        m_initData = p_data;

        if(!isInEditMode()) {
            init();
        }
    }

    public UIComponent(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UIComponent(Context context, AttributeSet attributeSet, int defStyle) {

        super(context, attributeSet, defStyle);

        if(!isInEditMode()) {
            init();
        }

    }

    public void addTo(ViewGroup p_container) {
        remove();
        p_container.addView(this);
    }

    @Override
    public void addView(final View p_view) {

        final ViewGroup parent = (ViewGroup) p_view.getParent();

        if (parent != null) {
            parent.removeView(p_view);
        }

        super.addView(p_view);
    }

    @Override
    public void addView(final View p_view, final ViewGroup.LayoutParams p_params) {

        final ViewGroup parent = (ViewGroup) p_view.getParent();

        if (parent != null) {
            parent.removeView(p_view);
        }

        super.addView(p_view, p_params);
    }

    public void remove() {
        if(getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    @Override
    public void removeView(final View p_view) {
        if (p_view.getParent() == this) {
            super.removeView(p_view);
        }
    }

    protected void init() {
        // The application object must be a BaseApplication, or this cast throws
        // ClassCastException.
        BaseApplication injector = (BaseApplication)getContext().getApplicationContext();
        injector.setupDependencies(this);
    }

    /**
     * Inflates the layout straight into this FrameLayout as its children.
     */
    protected void setContentView(int p_resourceID) {
        m_inflater.inflate(p_resourceID, this, true);
    }
}
