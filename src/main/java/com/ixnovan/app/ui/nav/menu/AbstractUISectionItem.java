/*
 * Base row view for a menu section, showing a Section's label in a text view. Each subclass picks
 * the layout through getContentLayoutID, which init calls before looking up that view, so every
 * subclass layout needs a view with the labelTxt id.
 */
package com.ixnovan.app.ui.nav.menu;

import android.content.Context;
import android.widget.TextView;

import com.ixnovan.app.R;
import com.ixnovan.data.Section;
import com.jalsator.widget.UIComponent;

public abstract class AbstractUISectionItem extends UIComponent
{
    protected TextView  m_uiLabelTxt;

    protected Section   m_data;

    public AbstractUISectionItem(Context p_context)
    {
        super(p_context);
    }

    public Section getData()
    {
        return m_data;
    }
    public void setData(Section p_value)
    {
        m_data = p_value;
        m_uiLabelTxt.setText(p_value.label);
    }

    @Override
    protected void init()
    {
        super.init();
        setContentView(getContentLayoutID());
        m_uiLabelTxt = (TextView)findViewById(R.id.labelTxt);
    }

    protected abstract int getContentLayoutID();
}
