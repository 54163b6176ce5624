/*
 * Command that adds a related post to the open post pager rather than pushing a new view.
 */
package com.ixnovan.app.commands;

import com.ixnovan.app.events.OpenRelatedPost;
import com.ixnovan.app.search.SearchManager;
import com.ixnovan.app.ui.post.entry.PostEntryPagerFragment;
import com.jalsator.commands.ICommand;
import com.jalsator.widget.ViewStack;

public class OpenRelatedPostCommand implements ICommand
{
	protected ViewStack m_navigator;
	
	public OpenRelatedPostCommand(ViewStack navigator)
	{
		m_navigator = navigator;
	}

	/**
	 * Pushes the related post onto the end of the current post view.
	 */
	@Override
	public void execute(Object event)
	{
		OpenRelatedPost data = (OpenRelatedPost) event;
		int postIndex = m_navigator.firstIndexOf("post");
		SearchManager.incrementFollowCount();
		
		// With no "post" entry (index -1) the related post is dropped, though the follow was
		// already counted above.
		if(postIndex != -1){
			PostEntryPagerFragment pagerFragment = (PostEntryPagerFragment) m_navigator.get(postIndex);

			pagerFragment.addPost(data.post);
		}
	}
}
