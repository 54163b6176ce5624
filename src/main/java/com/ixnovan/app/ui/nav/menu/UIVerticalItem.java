/*
 * Section row for sections that have pages. It adds an upper-cased label and a color strip taken
 * from the section's branding.
 */
package com.ixnovan.app.ui.nav.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ixnovan.app.R;
import com.ixnovan.data.Section;

public class UIVerticalItem extends AbstractUISectionItem
{

    protected View m_uiSectionColor;

    public UIVerticalItem(Context p_context)
    {
        super(p_context);
    }

    @Override
    protected int getContentLayoutID()
    {
        return R.layout.menu_vertical_item;
    }

    @Override
    public void setData(Section p_value)
    {
        m_data = p_value;
        m_uiLabelTxt.setText(p_value.label.toUpperCase());
        m_uiSectionColor.setBackgroundColor(Color.parseColor("#" + p_value.branding.color));
    }

    @Override
    protected void init()
    {
        super.init();

        m_uiSectionColor = findViewById(R.id.sectionColor);
    }
}
