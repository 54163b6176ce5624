/*
 * Small working replacement for florent37's ViewTooltip (not served by any registry): a rounded
 * text bubble shown in a popup under a view, hidden again after a delay when asked. Only what
 * calsato calls.
 */
package com.github.florent37.viewtooltip;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ViewTooltip {
    public enum Position { BOTTOM }

    private final View view;
    private boolean autoHide;
    private long duration;
    private int corner;
    private int textSizeUnit;
    private float textSize = 14;
    private String text = "";

    private ViewTooltip(View view) {
        this.view = view;
    }

    public static ViewTooltip on(View view) {
        return new ViewTooltip(view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    /** BOTTOM is the only place asked for: the bubble opens under the view. */
    public ViewTooltip position(Position position) {
        return this;
    }

    public ViewTooltip textSize(int unit, float size) {
        this.textSizeUnit = unit;
        this.textSize = size;
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    public void show() {
        TextView bubble = new TextView(view.getContext());
        bubble.setText(text);
        bubble.setTextSize(textSizeUnit, textSize);
        bubble.setTextColor(Color.WHITE);
        bubble.setPadding(24, 16, 24, 16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.DKGRAY);
        background.setCornerRadius(corner);
        bubble.setBackground(background);
        final PopupWindow popup = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(view);
        if (autoHide) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popup.dismiss();
                }
            }, duration);
        }
    }
}
