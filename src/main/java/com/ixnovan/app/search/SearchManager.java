package com.ixnovan.app.search;

import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.ixnovan.app.MainActivity;
import com.ixnovan.app.search.model.SearchResult;
import com.ixnovan.app.search.ui.SearchFragment;
import com.ixnovan.data.PostCollection;
import com.jalsator.app.BaseApplication;

import java.util.ArrayList;

/**
 * Opens and closes the search screen over the content and keeps the last results, so that back
 * from a post opened out of them brings them up again. Every navigation command counts a follow;
 * a result is followed back when exactly one navigation (the post opened) happened since search
 * was opened.
 */
public class SearchManager
{
	protected static final String TAG = "search";
	
	protected static boolean s_open = false;
	protected static int s_followCount = 0;
	protected static ArrayList<SearchResult> s_results;
	protected static PostCollection s_collection;
	
	public static boolean isSearchOpen()
	{
		return s_open;
	}
	
	/**
	 * true adds the search screen over the whole content, above the view stack (on the fragment
	 * back stack), and starts counting follows anew; false takes it away and gives the home button
	 * back to the screen below. The results and their posts are kept.
	 */
	public static void toggleSearchFragment(MainActivity p_activity, boolean p_open)
	{
		FragmentManager fragmentMgr = p_activity.getSupportFragmentManager();
		
		if (p_open && !s_open)
		{
			// Not in the view stack's container: back from a followed result puts the search
			// screen up first and then pops the stack, whose root must stay below it.
			fragmentMgr.beginTransaction().add(android.R.id.content, getSearchView(), TAG).addToBackStack(TAG).commit();
			s_open = true;
			s_followCount = 0;
		}
		else if (!p_open && s_open)
		{
			fragmentMgr.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			s_open = false;
			// The search screen hid it; every screen below shows it.
			p_activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	
	/**
	 * Opens the search screen again showing the last results.
	 */
	public static void resurrectLastSearchResults(MainActivity p_activity)
	{
		toggleSearchFragment(p_activity, true);
		p_activity.getSupportFragmentManager().executePendingTransactions();
		
		SearchFragment view = getSearchView();
		view.applyResults(s_results);
		view.toggleSearchUI(true);
		view.toggleResults(true);
		view.toggleSpinner(false);
	}
	
	/**
	 * The one search screen of the app; never null.
	 */
	public static SearchFragment getSearchView()
	{
		return SearchFragment.newInstance();
	}
	
	public static String getSearchUrl(String p_query, int p_count, int p_page)
	{
		String base = BaseApplication.getInstance().getGlobalProperties().getBaseAPIUrl(BaseApplication.getContext());
		
		return base + "/posts/search/query?search=" + Uri.encode(p_query) + "&page=" + p_page + "&num_per_page=" + p_count;
	}
	
	public static void setCurrentSearchResults(ArrayList<SearchResult> p_results)
	{
		s_results = p_results;
	}
	
	public static void setCurrentPostCollection(PostCollection p_collection)
	{
		s_collection = p_collection;
	}
	
	public static PostCollection getCurrentPostCollection()
	{
		return s_collection;
	}
	
	public static void incrementFollowCount()
	{
		s_followCount++;
	}
	
	public static void resetFollowCount()
	{
		s_followCount = 0;
	}
	
	public static boolean shouldFollowResult()
	{
		return s_followCount == 1 && s_results != null;
	}
	
	public static void toggleResults(boolean p_value)
	{
		getSearchView().toggleResults(p_value);
	}
	
	public static void toggleSpinner(boolean p_value)
	{
		getSearchView().toggleSpinner(p_value);
	}
}
