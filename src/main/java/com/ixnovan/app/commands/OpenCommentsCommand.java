/*
 * Command that, given an OpenComments event, counts a follow and pushes a comments fragment for
 * the event's post onto the shared view stack.
 */
package com.ixnovan.app.commands;

import com.ixnovan.app.events.OpenComments;
import com.ixnovan.app.search.SearchManager;
import com.ixnovan.app.ui.post.comments.CommentsFragment;
import com.jalsator.commands.ICommand;
import com.jalsator.widget.ViewStack;

public class OpenCommentsCommand implements ICommand
{
	protected ViewStack m_navigator;
	
	public OpenCommentsCommand(ViewStack navigator)
	{
		m_navigator = navigator;
	}
	
	/**
	 * Navigates to the comments view using the view stack.
	 */
	@Override
	public void execute(Object event)
	{
		OpenComments data = (OpenComments) event;
		SearchManager.incrementFollowCount();
		// add labels the entry "comments" and next() moves to it with the default transition.
		m_navigator.add(CommentsFragment.newInstance(data.post), "comments").next();
	}
}
