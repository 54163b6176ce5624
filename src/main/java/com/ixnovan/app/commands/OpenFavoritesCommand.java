/*
 * Command that closes the app drawer, then removes stacked views from index 1 without a transition
 * and pushes a fresh favorites fragment; the event object is ignored.
 */
package com.ixnovan.app.commands;

import com.ixnovan.app.search.SearchManager;
import com.ixnovan.app.ui.nav.UIAppDrawer;
import com.ixnovan.app.ui.post.favorites.FavoritesFragment;
import com.jalsator.commands.ICommand;
import com.jalsator.widget.ViewStack;
import com.jalsator.widget.ViewStackDefaults;

public class OpenFavoritesCommand implements ICommand
{
	protected ViewStack m_navigator;
	protected UIAppDrawer m_uiDrawer;
	
	public OpenFavoritesCommand(ViewStack navigator, UIAppDrawer uidrawer)
	{
		m_navigator = navigator;
		m_uiDrawer = uidrawer;
	}
	
	/**
	 * Navigates to the favorites view using the view stack.
	 */
	@Override
	public void execute(Object event)
	{
		m_uiDrawer.toggle(false);
		
		// When the current index already equals the first "favorites" index, nothing else happens,
		// so no follow is counted and the view isn't rebuilt.
		if(m_navigator.index() != m_navigator.firstIndexOf("favorites")) {
			SearchManager.incrementFollowCount();
			
			m_navigator.remove(1, ViewStackDefaults.noTransition);
			
			m_navigator.add(FavoritesFragment.newInstance(), "favorites").next(ViewStackDefaults.noTransition);
		}
	}
}
