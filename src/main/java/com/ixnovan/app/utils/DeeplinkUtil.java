package com.ixnovan.app.utils;

import android.net.Uri;

import com.ixnovan.app.events.OpenPost;
import com.ixnovan.app.events.OpenPostCollection;
import com.ixnovan.data.Post;
import com.ixnovan.data.Section;
import com.jalsator.commands.CommandEvent;
import com.squareup.otto.Bus;

import java.util.ArrayList;

public class DeeplinkUtil
{
    /**
     * Only ixnovan URIs are handled, and a null URI is ignored. A host that matches a
     * section id, or contains "Search", opens a post collection. Any other host is taken as a post
     * name.
     */
    public static void execute(Uri p_uri, Bus p_dispatcher, ArrayList<Section> p_sections)
    {
	String schemeFilter = "ixnovan";
	
	if (p_uri != null)
	{
	    String scheme = p_uri.getScheme();

	    if (schemeFilter == null || scheme.equals(schemeFilter))
	    {
		String host = p_uri.getHost();
		
		// The section match ignores case, as in SectionDataUtil.find.
		if (SectionDataUtil.find(host, p_sections) != -1)
		{
		    // Open the vertical.
		    p_dispatcher.post(new CommandEvent("openPostCollection", new OpenPostCollection(host)));
		}
		else if (host.indexOf("Search") != -1) 
		{
		    p_dispatcher.post(new CommandEvent("openPostCollection", new OpenPostCollection(host)));
		}
		else
		{
		    // Open the post.
		    ArrayList<Post> posts = new ArrayList<Post>();
		    
		    posts.add(new Post(host));

		    p_dispatcher.post(new CommandEvent("openPost", new OpenPost(0, posts, true)));
		}
	    }
	}
    }
}
