/*
 * A Button whose typeface comes from the UIText fontFace attribute through FontRegistry, with
 * helpers to detach itself from its parent or move to another container. Construction reads the
 * attribute, applies the font, then runs the init hook that subclasses override.
 */
package com.jalsator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixnovan.app.R;
import com.jalsator.text.FontRegistry;

public class UIButton extends Button {

    public UIButton( Context p_context ) {
        // The other constructors go through the three-argument one, which reads the fontFace
        // attribute, with the platform's button style.
        this(p_context, null);
    }

    public UIButton( Context p_context, AttributeSet p_attrs )  {
        this(p_context, p_attrs, android.R.attr.buttonStyle);
    }

    public UIButton( Context p_context, AttributeSet p_attrs, int p_defStyle )  {

        super(p_context, p_attrs, p_defStyle);

        // get the attributes
        TypedArray a = p_context.obtainStyledAttributes(p_attrs, R.styleable.UIText, p_defStyle, 0);

        // create the font
        String fontFace = a.getString(R.styleable.UIText_fontFace);
        setTypeFace(fontFace);

        // init
        init();
    }

    /**
     * Does nothing in the layout editor, and keeps the current typeface when FontRegistry returns
     * null for the name.
     */
    public void setTypeFace(String p_value) {
        if (!isInEditMode()) {
            Typeface font = FontRegistry.get(p_value, getContext());
            if (font != null) {
                setTypeface(font);
            }
        }
    }

    /**
     * Detaching first keeps addView from failing because the button already has a parent.
     */
    public void addTo(ViewGroup p_container) {
        remove();
        p_container.addView(this);
    }

    public void remove() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Runs last in construction, after the font is applied.
     */
    protected void init() {}

}
