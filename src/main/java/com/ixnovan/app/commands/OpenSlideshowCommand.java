/*
 * Command whose execute only increments SearchManager's follow count, ignoring the event and
 * leaving the view stack as it is.
 */
package com.ixnovan.app.commands;

import com.ixnovan.app.search.SearchManager;
import com.jalsator.commands.ICommand;
import com.jalsator.widget.ViewStack;

public class OpenSlideshowCommand implements ICommand
{
	protected ViewStack m_navigator;
	
	public OpenSlideshowCommand(ViewStack navigator)
	{
		m_navigator = navigator;
	}
	
	
	@Override
	public void execute(Object event)
	{
		SearchManager.incrementFollowCount();
	}
	
}
