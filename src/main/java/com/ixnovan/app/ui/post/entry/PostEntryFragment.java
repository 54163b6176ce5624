/*
 * Shows one post as a pager page: a UIPostEntry view with a UIRequestStatus overlay on top, both
 * held in one container. If the Post already has content it is drawn at once. Otherwise startLoad
 * starts a one-shot timer, and the timer's completion leads to requestData, which fetches the post
 * by name through GetPost. When the AsyncDataHandler reports it is finished, showResult copies the
 * result into the pending Post and draws it. The handler's finished/processing flags and
 * m_resultShown keep requests and drawing from repeating, and link, comment and related-item taps
 * are sent as CommandEvents on the Otto bus.
 */
package com.ixnovan.app.ui.post.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovan.app.events.OpenComments;
import com.ixnovan.app.events.OpenRelatedPost;
import com.ixnovan.app.preferences.PreferencesManager;
import com.ixnovan.app.ui.common.BaseActionBarFragment;
import com.ixnovan.app.ui.common.UIRequestStatus;
import com.ixnovan.data.Post;
import com.ixnovan.services.GetPost;
import com.jalsator.commands.CommandEvent;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.delegates.ChangeHandler;
import com.jalsator.delegates.CompletedHandler;
import com.jalsator.delegates.URLRequestHandler;
import com.jalsator.intents.URLIntent;
import com.jalsator.net.HTTPClient;
import com.jalsator.time.Timer;
import com.jalsator.time.events.TimerCompletedEvent;
import com.jalsator.utils.AppUtil;
import com.jalsator.utils.StringUtil;
import com.jalsator.widget.UIComponent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class PostEntryFragment extends BaseActionBarFragment
{
	@Inject protected HTTPClient m_client;
	protected Post m_data;
	@Inject protected Bus m_dispatcher;
	@Inject protected PreferencesManager m_prefsMgr;
	protected Post m_postToLoad;
	protected boolean m_resultShown; // prevents showing the same result twice
	@Inject protected GetPost m_service;
	/**
	 * Delay timer that paces each fetch. Its completion event is delivered to
	 * onServiceDelayCompleted, and from there requestData runs.
	 */
	protected Timer m_serviceDelay = new Timer(250, 1);
	protected AsyncDataHandler m_serviceHandler;
	protected UIRequestStatus m_uiStatus;
	protected UIPostEntry m_uiView;
	protected UIComponent m_uiContainer;

	public PostEntryFragment()
	{
		// Registers this fragment so that the @Subscribe method onServiceDelayCompleted receives
		// the timer's TimerCompletedEvent.
		m_serviceDelay.registerListener(this);

		m_serviceHandler = new AsyncDataHandler() {
			@Override
			public void onFinished()
			{
				showResult();
			}
		};
	}

	public static PostEntryFragment newInstance() { return new PostEntryFragment(); }

	public void startLoad(Post p_post)
	{
		// Posts are compared by reference, so a different Post object for the same post still
		// counts as a switch. On a switch, in-flight requests are cancelled and the timer and
		// flags are cleared so that a new fetch can start, and the loading overlay is shown again.
		if(m_postToLoad != null && m_postToLoad != p_post)
		{
			// different post, cancel, and show loading UI
			m_client.cancelRequests(getActivity(), false);
			m_resultShown = false;
			m_serviceDelay.reset();
			m_serviceHandler.finished = false;
			m_serviceHandler.processing = false;
			m_uiStatus.addTo(m_uiContainer);
			m_uiStatus.showLoading();
		}

		m_postToLoad = p_post;

		// A fetch starts only when no timer is running and the handler is neither processing nor
		// finished. So once a fetch has finished for this post, calling again relies on showResult
		// having copied the content into m_postToLoad.
		if(m_uiView != null && p_post != null && !StringUtil.isEmptyOrNull(p_post.content))
			setPost(p_post); // content already exists skip service call
		else if(!m_serviceDelay.getRunning() && !m_serviceHandler.finished && !m_serviceHandler.processing && StringUtil.isEmptyOrNull(p_post.content))
			m_serviceDelay.start(); // if content does NOT exist get it from service, but wait...
	}

	/**
	 * Used when the page stops being the primary one and on pause. It keeps m_postToLoad and the
	 * handler state, so a later startLoad with the same Post can redraw from the copied content
	 * without fetching again.
	 */
	public void stopLoad()
	{
		m_serviceDelay.reset();
		m_client.cancelRequests(getActivity(), false);

		if(m_uiView != null)
		{
			m_uiView.reset();
			m_uiStatus.addTo(m_uiContainer);
			m_uiStatus.showLoading();
		}
	}

	protected void requestData()
	{
		// The post is fetched by its name. With no pending post the overlay shows the failed
		// state, which offers the refresh button.
		if(m_postToLoad != null) m_service.loadByID(getActivity(), m_postToLoad.name, m_serviceHandler);
		else m_uiStatus.showFailed();
	}

	protected void setPost(Post p_post)
	{
		m_uiView.setData(p_post);
	}

	protected void showResult()
	{
		// Returns early if the result is already drawn, if the fragment is detached, or if the
		// service has not finished. A result that arrives while detached is drawn later by
		// onCreateView.
		if(m_resultShown || !isAdded() || !m_serviceHandler.finished) return;

		if(m_serviceHandler.data == null || !m_serviceHandler.succeeded)
		{
			m_uiStatus.showFailed();
			return;
		}

		Post data = (Post)m_serviceHandler.data;
		m_data = data;
		m_postToLoad.copy(data); // copy into m_postToLoad so it stores new information

		if(this.getActivity() != null)
		{
			m_resultShown = true;
			setPost(data);
		}
		else m_uiStatus.showFailed();
	}

	@Override
	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState)
	{
		super.onCreateView(p_inflater, p_container, p_savedInstanceState);

		// The view tree is built only once per fragment instance. When the view is recreated, the
		// existing container is detached from its old parent so it can be returned again, and
		// showResult draws any result that finished in the meantime.
		if(m_uiContainer == null)
		{
			m_uiContainer = new UIComponent(getActivity());

			m_uiView = new UIPostEntry(getActivity());
			m_uiView.setURLRequestHandler(new URLRequestHandler() {
				@Override
				public void onURLRequested(String p_URL) {
					// Links inside the site that are not on an excluded path open in the app as a
					// related post. The post name is taken from the last path segment, with any
					// anchor removed: for example "some-post#top" becomes "some-post". Every other
					// link opens in a custom tab dialog.
					if (p_URL.indexOf("http://www.ixnovan.com") == 0 && !AppUtil.linkContainsExcludedPath(p_URL)) {
						String name = p_URL.substring(p_URL.lastIndexOf("/") + 1);

						// strip any anchor from the post name
						if (name.indexOf("#") != -1) {
							name = name.substring(0, name.indexOf("#"));
						}

						m_dispatcher.post(new CommandEvent("openRelatedPost", new OpenRelatedPost(new Post(name))));
					} else {
						URLIntent.launchCustomTabDialog(getActivity(), p_URL);
					}
				}
			});
			m_uiView.setCompletedHandler(new CompletedHandler()
			{
				@Override
				public void onCompleted(boolean p_succeeded)
				{
					// The overlay is removed once the entry view reports it has finished, whatever
					// p_succeeded is.
					m_uiStatus.remove();

					showActionBarArrow();
				}
			});
			m_uiView.setCommentsOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					m_dispatcher.post(new CommandEvent("openComments", new OpenComments(m_postToLoad)));
				}
			});
			m_uiView.setFullscreenChangeHandler(new ChangeHandler() {
				@Override
				public void onChanged(Object p_data) {
					AppUtil.toast("Full screen on changed");
					// The Boolean in p_data is true when fullscreen is turned on, and the action
					// bar is hidden while it is true.
					showActionBar(!((Boolean)p_data));
				}
			});
			m_uiView.setRelatedItemClickHandler(new UIPostEntry.RelatedItemClickHandler() {
				@Override
				public void onRelatedItemClicked(Post p_post) {
					m_dispatcher.post(new CommandEvent("openRelatedPost", new OpenRelatedPost(p_post)));
				}
			});
			m_uiView.addTo(m_uiContainer);

			// add this last so it shows up over everything
			m_uiStatus = new UIRequestStatus(getActivity());
			m_uiStatus.showLoading();
			// Retry calls requestData directly, without waiting on the delay timer.
			m_uiStatus.setRefreshOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p_view)
				{
					m_uiStatus.showLoading();
					requestData();
				}
			});
			m_uiStatus.addTo(m_uiContainer);
		}
		else
		{
			m_uiContainer.remove();
			showResult();
		}

		showActionBarArrow();

		return m_uiContainer;
	}

	@Subscribe public void onServiceDelayCompleted(TimerCompletedEvent p_event)
	{
		requestData();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Cancels requests and resets the view, and the action bar is shown again in case
		// fullscreen had hidden it.
		stopLoad();

		showActionBar(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(m_uiView != null && m_postToLoad != null && !StringUtil.isEmptyOrNull(m_postToLoad.content)) setPost(m_postToLoad); // check if content exists on resume

		m_uiView.setFontSize(m_prefsMgr.get().fontSize);

		showActionBarArrow();
	}
}
