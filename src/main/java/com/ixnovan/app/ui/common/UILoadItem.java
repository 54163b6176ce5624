/*
 * Footer row for the paged list: init sets R.layout.pagedlist_loaditem as its content, and
 * UIPagedVList places it in its footer container while more items are NEEDED or LOADING, removing
 * it on NOT_NEEDED.
 */
package com.ixnovan.app.ui.common;

import android.content.Context;

import com.ixnovan.app.R;
import com.jalsator.widget.UIComponent;

public class UILoadItem extends UIComponent {

	/********************************************************************************
	*	Constructors
	********************************************************************************/

	//--------------------------/
	//	Constructors
	//--------------------------/

	public UILoadItem(Context p_context) {

		super(p_context);
	}

	/********************************************************************************
	*	View methods
	********************************************************************************/

	@Override
	protected void init() {

		super.init();

		setContentView(R.layout.pagedlist_loaditem);
	}

}
