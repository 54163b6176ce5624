/*
 * Tracks which posts belong to a named vertical. Posts are appended without any duplicate check,
 * and checkForPost scans them in order for an exact, case-sensitive ID match.
 */
package com.ixnovan.app.utils;

import java.util.ArrayList;

public class VerticalTrackingUtil
{
	private String Name;
	private ArrayList<PostTrackingUtil> Posts = new ArrayList<PostTrackingUtil>();
	
	public VerticalTrackingUtil(String VerticalName)
	{
		Name = VerticalName;
	}
	
	public String getVerticalName()
	{
		return Name;
	}
	
	public void setVerticalName(String value)
	{
		Name = value;
	}
	
	public void addPost(PostTrackingUtil tempPost)
	{
		Posts.add(tempPost);
	}
	
	public boolean checkForPost(String PostId)
	{
		for(int i = 0; i < Posts.size(); i++)
		{
			if(Posts.get(i).getPostID().compareTo(PostId) == 0)
			{
				return true;
			}
		}
		return false;
	}
}
