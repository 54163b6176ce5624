package com.ixnovan.app.events;

import com.ixnovan.data.Post;

/**
 * Data of the "openRelatedPost" command: the post added to the current post pager.
 */
public class OpenRelatedPost
{
	public final Post post;
	
	public OpenRelatedPost(Post p_post)
	{
		post = p_post;
	}
}
