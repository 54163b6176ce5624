package com.ixnovan.app.events;

import com.ixnovan.data.Post;

import java.util.ArrayList;

/**
 * Data of the "openPost" command: the posts of the pager and the one shown first. deeplink marks a
 * post opened from a link, which clears the stack above the root first.
 */
public class OpenPost
{
	public final int index;
	public final ArrayList<Post> posts;
	public final boolean deeplink;
	
	public OpenPost(int p_index, ArrayList<Post> p_posts)
	{
		this(p_index, p_posts, false);
	}
	
	public OpenPost(int p_index, ArrayList<Post> p_posts, boolean p_deeplink)
	{
		index = p_index;
		posts = p_posts;
		deeplink = p_deeplink;
	}
}
