/*
 * A fixed menu row with no data; its whole content comes from the favorites item layout inflated
 * in init.
 */
package com.ixnovan.app.ui.nav.menu;

import android.content.Context;

import com.ixnovan.app.R;
import com.jalsator.widget.UIComponent;

public class UIFavoritesItem extends UIComponent
{
    public UIFavoritesItem(Context p_context)
    {
        super(p_context);
    }

    @Override
    protected void init()
    {
        super.init();
        setContentView(R.layout.menu_favorites_item);
    }
}
