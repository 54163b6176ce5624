/*
 * Phone post list built from a single Section passed in its arguments; when a TimerCompletedEvent
 * reaches it through the event bus, it requests posts through the base class.
 */
package com.ixnovan.app.ui.post.list.phone;

import android.os.Bundle;

import com.ixnovan.app.ui.post.list.AbstractPostListFragment;
import com.ixnovan.data.Section;
import com.jalsator.time.events.TimerCompletedEvent;
import com.squareup.otto.Subscribe;

public class PostListFragment extends AbstractPostListFragment
{
	/* FACTORY FUNCTIONS */
	
	public static PostListFragment newInstance(Section p_section)
	{
		PostListFragment f  = new PostListFragment();
		
		Bundle args = new Bundle();
		args.putParcelable("section", p_section);

		f.setArguments(args);

		return f;
	}

	/* EVENT HANDLERS */
	
	@Subscribe
	public void onServiceDelayCompleted(TimerCompletedEvent p_event)
	{
		requestPosts();
	}
	
}
