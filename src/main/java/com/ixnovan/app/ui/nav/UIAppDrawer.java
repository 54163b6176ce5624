/*
 * Wraps a drawer layout whose sliding panel is the navigation menu, and gives callers open, close
 * and toggle controls for it. defineViews must run after the layout's children exist and before
 * either toggle method, because both pass m_uiMenu to the drawer calls and it stays null until
 * then.
 */
package com.ixnovan.app.ui.nav;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnovan.app.R;
import com.jalsator.widget.UIComponent;
import com.jalsator.widget.UIDrawerLayout;

public class UIAppDrawer extends UIDrawerLayout
{
    protected UIComponent   m_uiContent;
    protected UIMenu        m_uiMenu;

    public UIAppDrawer(Context p_context)
    {
        super(p_context);
    }
    public UIAppDrawer(Context p_context, AttributeSet p_attrs)
    {
        super(p_context, p_attrs);
    }
    public UIAppDrawer(Context p_context, AttributeSet p_attrs, int p_defStyle)
    {
        super(p_context, p_attrs, p_defStyle);
    }

    public UIComponent content()
    {
        return m_uiContent;
    }
    public UIMenu menu()
    {
        return m_uiMenu;
    }

    /**
     * Looks up the content view and the menu panel by id. The casts throw if the layout puts other
     * view types under those ids.
     */
    public void defineViews()
    {
        m_uiContent = (UIComponent)findViewById(R.id.content);
        m_uiMenu = (UIMenu)findViewById(R.id.menuDrawer);
    }

    public void toggle()
    {
        if(isDrawerOpen(m_uiMenu))
        {
            closeDrawer(m_uiMenu);
        }else{
            openDrawer(m_uiMenu);
        }
    }

    public void toggle(boolean p_value)
    {
        if(p_value)
        {
            openDrawer(m_uiMenu);
        }
        else
        {
            closeDrawer(m_uiMenu);
        }
    }
}
