/*
 * Command that closes the drawer and, unless settings is already current, removes stacked views
 * from index 1 and pushes a fresh settings fragment; the event is ignored.
 */
package com.ixnovan.app.commands;

import com.ixnovan.app.search.SearchManager;
import com.ixnovan.app.ui.nav.UIAppDrawer;
import com.ixnovan.app.ui.settings.SettingsFragment;
import com.jalsator.commands.ICommand;
import com.jalsator.widget.ViewStack;
import com.jalsator.widget.ViewStackDefaults;

public class OpenSettingsCommand implements ICommand
{
	protected ViewStack m_navigator;
	protected UIAppDrawer m_uiDrawer;
	
	public OpenSettingsCommand(ViewStack navigator, UIAppDrawer uidrawer)
	{
		m_navigator = navigator;
		m_uiDrawer = uidrawer;
	}
	
	/**
	 * Navigates to the Settings view using the view stack.
	 */
	@Override
	public void execute(Object event)
	{
		m_uiDrawer.toggle(false);
		SearchManager.incrementFollowCount();
		// Unlike OpenFavoritesCommand, the follow is counted before this check, so choosing
		// settings while already on it still increments the count.
		if(m_navigator.index() != m_navigator.firstIndexOf("settings")) {
			m_navigator.remove(1, ViewStackDefaults.noTransition);
			
			m_navigator.add(SettingsFragment.newInstance(), "settings").next(ViewStackDefaults.noTransition);
		}
	}
}
