/*
 * Mutable holder for a single post ID, stored per vertical by VerticalTrackingUtil.
 */
package com.ixnovan.app.utils;

public class PostTrackingUtil
{
    private String PostID;
    
    public PostTrackingUtil(String PostId)
    {
	PostID = PostId;
    }
    
    public String getPostID()
    {
	return PostID;
    }
    
    public void setPostID(String value)
    {
	PostID = value;
    }
}
