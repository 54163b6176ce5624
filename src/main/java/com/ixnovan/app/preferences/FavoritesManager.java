/*
 * Loads the saved list from JSON in the preferences on first use and writes the whole list back
 * after each change. has, add and remove find a post by scanning the names in order.
 */
package com.ixnovan.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixnovan.data.Post;

import java.util.ArrayList;

/**
 * The reader's saved posts, whole, keyed by post name and kept in the shared preferences
 * "Favorites". getPosts() returns the live list, which add and remove change: a view keeps a copy.
 */
public class FavoritesManager
{
	protected SharedPreferences m_storage;
	/**
	 * Reading and writing share this one date pattern, so changing it can stop posts already
	 * stored from parsing back.
	 */
	protected Gson m_gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
	protected ArrayList<Post> m_posts;
	
	public FavoritesManager(Context p_context)
	{
		m_storage = p_context.getSharedPreferences("Favorites", Context.MODE_PRIVATE);
	}
	
	public ArrayList<Post> getPosts()
	{
		if (m_posts == null)
		{
			// A missing key reads as "[]", an empty list; stored JSON "null" makes Gson return
			// null, hence the fallback.
			ArrayList<Post> stored = m_gson.fromJson(m_storage.getString("posts", "[]"), new TypeToken<ArrayList<Post>>(){}.getType());
			m_posts = stored != null ? stored : new ArrayList<Post>();
		}
		
		return m_posts;
	}
	
	public boolean has(String p_name)
	{
		return indexOf(p_name) != -1;
	}
	
	public void add(Post p_post)
	{
		// Adding a name already saved is ignored, so the post is neither duplicated nor moved.
		if (!has(p_post.name))
		{
			getPosts().add(p_post);
			flush();
		}
	}
	
	public void remove(String p_name)
	{
		int index = indexOf(p_name);
		
		if (index != -1)
		{
			getPosts().remove(index);
			flush();
		}
	}
	
	protected int indexOf(String p_name)
	{
		ArrayList<Post> posts = getPosts();
		
		for (int i = 0; i < posts.size(); i++)
		{
			// Posts without a name never match, so they cannot be found or removed by name.
			if (posts.get(i).name != null && posts.get(i).name.equals(p_name))
				return i;
		}
		
		return -1;
	}
	
	protected void flush()
	{
		m_storage.edit().putString("posts", m_gson.toJson(getPosts())).apply();
	}
}
