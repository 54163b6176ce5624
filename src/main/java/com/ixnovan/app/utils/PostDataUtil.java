/*
 * Hands back the very list it is given, unchanged.
 */
package com.ixnovan.app.utils;

import com.ixnovan.data.Post;

import java.util.ArrayList;

public class PostDataUtil
{
    public static ArrayList<Post> removeDuplicates(ArrayList<Post> p_posts)
    {
	return p_posts;
    }
}
