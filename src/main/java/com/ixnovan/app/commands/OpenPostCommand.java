package com.ixnovan.app.commands;

import android.support.v7.app.ActionBarActivity;

import com.ixnovan.app.events.OpenPost;
import com.ixnovan.app.search.SearchManager;
import com.ixnovan.app.ui.post.entry.PostEntryPagerFragment;
import com.jalsator.commands.ICommand;
import com.jalsator.widget.ViewStack;
import com.jalsator.widget.ViewStackDefaults;

/**
 * Opens the post details view using the view stack with the given posts and index.
 */
public class OpenPostCommand implements ICommand
{
	/**
	 * Static, so shared by every instance; holds the index from the most recent open, or -1 before
	 * any.
	 */
	public static int lastIndexTrigered = -1;
	protected ActionBarActivity m_activity;
	protected ViewStack m_navigator;

	public OpenPostCommand(ActionBarActivity activity, ViewStack navigator)
	{
		m_activity = activity;
		m_navigator = navigator;
	}

	/**
	 * Navigates to the post details view using the view stack.
	 */
	@Override
	public void execute(Object event)
	{
		OpenPost data = (OpenPost) event;
		SearchManager.incrementFollowCount();
		
		// A deep link clears everything above the root and resets the title to Home before the
		// post is pushed.
		if(data.deeplink) {
			m_navigator.remove(1, ViewStackDefaults.noTransition);
			m_activity.getSupportActionBar().setTitle("Home");
		}
		
		// Recorded before the push.
		lastIndexTrigered = data.index;
		m_navigator.add(PostEntryPagerFragment.newInstance(data.posts, data.index), "post").next();
	}
}
