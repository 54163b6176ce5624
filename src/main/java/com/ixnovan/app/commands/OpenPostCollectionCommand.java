/*
 * Command that switches the post list to another collection: it counts a follow, closes the
 * drawer, removes stacked views from index 1, and hands the event's ID to the fragment at entry 0.
 */
package com.ixnovan.app.commands;

import com.ixnovan.app.events.OpenPostCollection;
import com.ixnovan.app.search.SearchManager;
import com.ixnovan.app.ui.nav.UIAppDrawer;
import com.ixnovan.app.ui.post.list.PostListPagerFragment;
import com.jalsator.commands.ICommand;
import com.jalsator.widget.ViewStack;
import com.jalsator.widget.ViewStackDefaults;

public class OpenPostCollectionCommand implements ICommand
{
	protected ViewStack m_navigator;
	protected UIAppDrawer m_uiDrawer;
	
	public OpenPostCollectionCommand(ViewStack navigator, UIAppDrawer uidrawer)
	{
		m_navigator = navigator;
		m_uiDrawer = uidrawer;
	}

	/**
	 * Navigates to the posts list using the view stack.
	 */
	@Override
	public void execute(Object event)
	{
		OpenPostCollection data = (OpenPostCollection) event;
		SearchManager.incrementFollowCount();
		
		m_uiDrawer.toggle(false);
		
		//Remove any post lists in the VS
		m_navigator.remove(1, ViewStackDefaults.noTransition);
		
		// Entry 0 must be a PostListPagerFragment or this cast throws ClassCastException; no new
		// fragment is pushed, the existing one is re-pointed.
		PostListPagerFragment postFragment = (PostListPagerFragment) m_navigator.get(0);
		postFragment.setID(data.ID);
		
	}
}
