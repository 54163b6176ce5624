package com.ixnovan.app.events;

import com.ixnovan.data.Post;

/**
 * Data of the "openComments" command: the post whose comments are shown.
 */
public class OpenComments
{
	public final Post post;
	
	public OpenComments(Post p_post)
	{
		post = p_post;
	}
}
