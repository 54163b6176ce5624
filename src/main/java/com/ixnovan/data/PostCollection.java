/*
 * Holds one page of posts with its links and pagination, and passes it between Android components
 * as a Parcelable. writeToParcel and the private Parcel constructor must keep one field order:
 * links, pagination, entries. getNextPageURL searches the links for the one whose rel is "next" to
 * find the following page.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PostCollection implements Parcelable
{	
	/*
	 * Getters/Setters
	 */

	public String getNextPageURL()
	{
		// links must be set before this is called, because a for-each over a null list throws
		// NullPointerException; the first case-insensitive "next" match wins.
		for(Link link:links)
		{
			if(link.rel != null && link.rel.equalsIgnoreCase("next"))
			{
				return link.href;
			}			
		}
		
		// Null when no link has rel "next", so callers must check the result before loading it.
		return null;
	}
	
	/*
	 * Properties
	 */
	public ArrayList<Link> links;
	public Pagination pagination;
	public ArrayList<Post> entries;
	
	/*
	 * Public
	 */
	public PostCollection clone()
	{
		// Shallow copy: the clone shares the same lists and Pagination, so changing entries
		// through one is visible through the other.
		PostCollection data = new PostCollection();
		
		data.links = links;
		data.pagination = pagination;
		data.entries = entries;
		
		return data;
	}
	

	/*
	 * Parcelable Methods/Methods
	 */
	public static final Parcelable.Creator<PostCollection> CREATOR = new Parcelable.Creator<PostCollection>()
	{
	    public PostCollection createFromParcel(Parcel in)
	    {
	        return new PostCollection(in);
	    }
	
	    public PostCollection[] newArray(int size)
	    {
	        return new PostCollection[size];
	    }
	};
	
	public int describeContents()
    {
        return 0;
    }
	
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeList(links);
		out.writeParcelable(pagination, flags);
		out.writeList(entries);
	}
	
	/*
	 * Constructors
	 */
	public PostCollection()
	{
		
	}
	
	private PostCollection(Parcel in)
	{
		links = in.readArrayList(Link.class.getClassLoader());
		pagination = in.readParcelable(Pagination.class.getClassLoader());
		entries = in.readArrayList(Post.class.getClassLoader());
	}
}
