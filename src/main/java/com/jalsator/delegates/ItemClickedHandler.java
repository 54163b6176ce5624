/*
 * Callback given the parent view, the clicked item view and its index.
 */
package com.jalsator.delegates;

import android.view.View;

public interface ItemClickedHandler
{
	public void onItemClicked(View p_parent, View p_item, int p_index);
}
