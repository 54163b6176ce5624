/*
 * Section row for sections without pages; it differs from its base only in the layout it supplies.
 */
package com.ixnovan.app.ui.nav.menu;

import android.content.Context;

import com.ixnovan.app.R;

public class UISubVerticalItem extends AbstractUISectionItem
{
    public UISubVerticalItem(Context p_context)
    {
        super(p_context);
    }

    @Override
    protected int getContentLayoutID()
    {
        return R.layout.menu_subvertical_item;
    }
}
