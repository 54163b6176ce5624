/*
 * Tablet post list that adds a trending sidebar beside the base class's post list. When the delay
 * timer fires, both posts and trending posts are requested. The trending result lands in
 * m_trendingListServiceHandler, whose onFinished calls showTrending to fill the sidebar or show a
 * no-results or failed status. Pull-to-refresh and the status view's retry button request trending
 * again. The divider and sidebar appear only in landscape and are rechecked on each configuration
 * change.
 */
package com.ixnovan.app.ui.post.list.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.ixnovan.app.R;
import com.ixnovan.app.events.OpenPost;
import com.ixnovan.app.ui.common.UIPagedVList;
import com.ixnovan.app.ui.common.UIRequestStatus;
import com.ixnovan.app.ui.post.list.AbstractPostListFragment;
import com.ixnovan.app.ui.post.list.AbstractUIPostListItem;
import com.ixnovan.data.Post;
import com.ixnovan.data.PostCollection;
import com.ixnovan.data.Section;
import com.ixnovan.services.GetTrendingPosts;
import com.jalsator.commands.CommandEvent;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.time.events.TimerCompletedEvent;
import com.jalsator.widget.UIComponent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import javax.inject.Inject;

public class PostListFragment extends AbstractPostListFragment
{
	/* INJECTED VARIABLES */
	@Inject protected GetTrendingPosts m_trendingListService;
	
	/* VARIABLES */
	protected boolean m_trendingShowing;

	/* UI VARIABLES */
	protected View m_uiDiv;
	protected View m_uiSidebar;
	protected UIComponent m_uiTrendingContainer;
	protected UIRequestStatus m_uiTrendingStatus;
	protected SwipeRefreshLayout m_uiTrendingRefreshContainer;
	protected UIPagedVList m_uiTrendingList;
	
	/* HANDLER VARIABLES */
	protected AsyncDataHandler m_trendingListServiceHandler;
	
	/* FACTORY FUNCTIONS */
	
	public static PostListFragment newInstance(Section p_section)
	{
		PostListFragment f  = new PostListFragment();
		Bundle args = new Bundle();
		args.putParcelable("section", p_section);
		f.setArguments(args);

		return f;
	}

	/* CONSTRUCTOR */
	
	public PostListFragment()
	{
		m_trendingShowing = false;
		// Built in the constructor, so the handler exists before any request; each finished
		// trending load goes straight to showTrending.
		m_trendingListServiceHandler = new AsyncDataHandler()
		{
			@Override
			public void onFinished() { showTrending(); }
		};
	}
	
	/* REQUEST FUNCTIONS */
	
	@Override
	public void startLoad()
	{
		// The delay starts only when the timer is idle and neither handler is processing or
		// finished. Once either list has loaded, later calls do nothing.
		if(!m_serviceDelay.getRunning() && !m_postListServiceHandler.finished && !m_postListServiceHandler.processing &&
		   !m_trendingListServiceHandler.finished && !m_trendingListServiceHandler.processing)
		{
			stopLoad();
			m_serviceDelay.start();
		}
		
	}
	
	protected void requestTrending()
	{
		if(m_section != null)
		{
			// The home and latest sections, in any letter case, request trending with an empty id,
			// and every other section passes its own id; "Home" gives "", while "sports" gives
			// "sports".
			String s = !m_section.id.equalsIgnoreCase("home") && !m_section.id.equalsIgnoreCase("latest") ? m_section.id : "";
			
			m_trendingListService.loadByID(getActivity(), s, 25, m_trendingListServiceHandler);
		}
	}
	
	/* UI FUNCTIONS */
	
	@Override
	protected void createChildren(LayoutInflater p_inflater)
	{ 
		// The base class must build m_uiContent first, because every lookup below searches it.
		super.createChildren(p_inflater);	
		
		m_uiDiv = m_uiContent.findViewById(R.id.div); 
		m_uiSidebar = m_uiContent.findViewById(R.id.sidebar); 
		m_uiTrendingList = (UIPagedVList)m_uiContent.findViewById(R.id.trending);
		
		m_uiTrendingList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) 
			{
				// Only post-row views open a post; OpenPost receives the clicked position together
				// with the trending adapter's full list.
				if(view instanceof AbstractUIPostListItem)
				{
					ArrayList<Post> posts = ((TrendingPostListAdapter)m_uiTrendingList.getWrappedAdapter()).getItems();

					m_dispatcher.post(new CommandEvent("openPost", new OpenPost(i, posts)));
				}
			}
		});
		
		m_uiTrendingStatus = new UIRequestStatus(getActivity());
		// The status view starts out loading and stays in the trending container until
		// showTrending removes it on success.
		m_uiTrendingStatus.showLoading();
		m_uiTrendingStatus.setRefreshOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				m_uiTrendingStatus.showLoading();
				requestTrending();
			}
		});
		
		
		m_uiTrendingContainer = (UIComponent)m_uiContent.findViewById(R.id.trendingContainer);
		m_uiTrendingContainer.addView(m_uiTrendingStatus);
		
		m_uiTrendingRefreshContainer = (SwipeRefreshLayout)m_uiContent.findViewById(R.id.trendingRefreshContainer);
		
		m_uiTrendingRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() 
			{
				// A refresh during an in-flight request is ignored. Otherwise the shown flag and
				// the handler are reset so that showTrending accepts the new result.
				if(!m_trendingListServiceHandler.processing)
				{
					m_trendingShowing = false;
					m_trendingListServiceHandler.reset();
					requestTrending();
				}
			}
			
		});
		
		m_uiTrendingRefreshContainer.setColorScheme(android.R.color.holo_blue_bright, 
		                                            android.R.color.holo_green_light, 
		                                            android.R.color.holo_orange_light, 
		                                            android.R.color.holo_red_light);
		
		setupLayout();
	}
	
	protected void setupLayout()
	{
		// Landscape shows the divider and sidebar; any other orientation sets them to GONE, so
		// they take no space.
		int visibility = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE;
		
		m_uiDiv.setVisibility(visibility);
		m_uiSidebar.setVisibility(visibility);
	}
	
	protected void showTrending()
	{
		// Acts only while the fragment is attached and the handler reports finished; the refresh
		// spinner stops whatever the outcome.
		if(isAdded() && m_trendingListServiceHandler.finished)
		{
			m_uiTrendingRefreshContainer.setRefreshing(false);
			
			if(!m_trendingShowing)
			{
				// Missing data or a failed request shows failed, and an empty entry list shows no
				// results. Otherwise the adapter is set and the status view removed, provided an
				// activity is still available.
				if(m_trendingListServiceHandler.data != null && m_trendingListServiceHandler.succeeded)
				{
					PostCollection data = (PostCollection)m_trendingListServiceHandler.data;
					
					if(data.entries.size() == 0)
					{
						m_uiTrendingStatus.showNoResults();
					}
					else if(getActivity() != null)
					{
						m_trendingShowing = true;
						
						m_uiTrendingList.setAdapter(new TrendingPostListAdapter(getActivity(), data.entries));
						m_uiTrendingStatus.remove();
					}
					else
					{
						m_uiTrendingStatus.showFailed();
					}
				}
				else
				{
					m_uiTrendingStatus.showFailed();
				}
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration p_config)
	{
		super.onConfigurationChanged(p_config);
		
		setupLayout();
	}
	
	/* EVENT HANDLERS */
	
	@Subscribe
	public void onServiceDelayCompleted(TimerCompletedEvent p_event)
	{
		// Posts and trending are requested together, matching the two handlers that startLoad
		// checks.
		requestPosts();
		requestTrending();
	}
	
}
