/*
 * Base fragment for one section's post list: it loads the first page of posts, shows them in a
 * paged list with pull-to-refresh, and appends more pages when the user scrolls to the end. Two
 * async handlers drive it. The main handler's completion calls showPosts, which installs a
 * PostListAdapter once per load, while the "more" handler appends entries and updates the
 * next-page URL. A status view shows loading, failure or empty results until the list appears. A
 * delay timer together with stopLoad lets a pager start and cancel loading as pages are selected.
 */
package com.ixnovan.app.ui.post.list;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.ixnovan.app.R;
import com.ixnovan.app.events.OpenPost;
import com.ixnovan.app.preferences.PreferencesManager;
import com.ixnovan.app.ui.common.UIPagedVList;
import com.ixnovan.app.ui.common.UIRequestStatus;
import com.ixnovan.data.Post;
import com.ixnovan.data.PostCollection;
import com.ixnovan.data.Section;
import com.ixnovan.services.GetPosts;
import com.jalsator.app.BaseFragment;
import com.jalsator.commands.CommandEvent;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.HTTPClient;
import com.jalsator.time.Timer;
import com.jalsator.widget.UIComponent;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.otto.Bus;

import java.util.ArrayList;

import javax.inject.Inject;

public abstract class AbstractPostListFragment extends BaseFragment {

    // injected dependencies
    @Inject
    protected Bus m_dispatcher;
    @Inject
    protected HTTPClient m_client;
    @Inject
    protected GetPosts m_postListService;
    @Inject
    protected PreferencesManager m_prefsMgr;

    // display vars
    protected UIComponent m_uiContent;
    protected UIComponent m_uiPostListContainer;
    protected SwipeRefreshLayout m_uiPostsRefreshContainer;
    protected UIRequestStatus m_uiPostsStatus;
    protected UIPagedVList m_uiPostList;
    /**
     * True once an adapter for the current result has been installed. It stops showPosts from
     * rebuilding the list on repeat calls, and refreshPosts clears it so the next result replaces
     * the list.
     */
    protected boolean m_postListShowing = false;

    // section vars
    protected Section m_section;
    /**
     * URL of the next page to load on scroll. Null means the last page has been reached, and the
     * more loader is then switched off.
     */
    protected String m_postListNextPageURL;
    /**
     * Delay timer (250L) that startLoad arms and stopLoad clears; the constructor registers the
     * fragment as its listener.
     */
    protected Timer m_serviceDelay = new Timer(250L, 1);

    // service vars
    protected AsyncDataHandler m_postListServiceHandler = new AsyncDataHandler() {
        @Override
        public void onFinished() {
            showPosts();
        }
    };
    protected AsyncDataHandler m_postListServiceMoreHandler = new AsyncDataHandler() {
        @Override
        public void onFinished() {
            // On success the new entries are appended and the section id is set on the adapter
            // again for ad routing. The load-more state is set even when the request fails.
            // Because the previous next-page URL is kept, a failed page 2 request puts the list
            // back to NEEDED, and the next scroll to the end sends the request again.
            if(succeeded){
                PostCollection data = (PostCollection) this.data;

                ((PostListAdapter)m_uiPostList.getWrappedAdapter()).addAll(data.entries);
                ((PostListAdapter)m_uiPostList.getWrappedAdapter()).setSection(m_section.id);
                m_postListNextPageURL = data.getNextPageURL();
            }
            m_uiPostList.setLoadMoreState(m_postListNextPageURL != null
                    ? UIPagedVList.MoreState.NEEDED
                    : UIPagedVList.MoreState.NOT_NEEDED);
        }
    };

    public AbstractPostListFragment(){
        super();
        m_serviceDelay.registerListener(this);
    }

    /**
     * Does nothing while a request is in flight. Otherwise it clears the showing flag and resets
     * the handler so that showPosts will install a fresh adapter, then shows the swipe spinner and
     * requests page 1 again.
     */
    public void refreshPosts() {
        if(!m_postListServiceHandler.processing) {
            m_postListShowing = false;
            m_postListServiceHandler.reset();

            m_uiPostsRefreshContainer.setRefreshing(true);
            requestPosts();
        }
    }

    /**
     * Arms the delay only when the timer is idle and no load has finished or is running, so
     * selecting an already loaded page again does nothing. The stopLoad call first cancels any
     * older requests for this activity.
     */
    public void startLoad(){
        if(!m_serviceDelay.getRunning()
                && !m_postListServiceHandler.finished
                && !m_postListServiceHandler.processing
        ){
            stopLoad();
            m_serviceDelay.start();
        }
    }
    /**
     * Does nothing when the HTTP client was not injected. Otherwise it clears the pending delay
     * and cancels the client's requests tied to the activity.
     */
    public void stopLoad() {
        if(m_client != null) {
            m_serviceDelay.reset();
            m_client.cancelRequests(getActivity(), false);
        }
    }

    /**
     * Builds the list layout, the item and scroll handlers, the status view and the refresh
     * container. No request is sent here; the status view starts in its loading state.
     */
    protected void createChildren(LayoutInflater inflater) {
        m_uiContent = (UIComponent) inflater.inflate(R.layout.post_list, null, false);
        m_uiPostList = (UIPagedVList) m_uiContent.findViewById(R.id.posts);
        m_uiPostList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if(view instanceof AbstractUIPostListItem){
                    ArrayList<Post> posts = ((PostListAdapter)m_uiPostList.getWrappedAdapter()).getItems();
                    m_dispatcher.post(new CommandEvent("openPost",
                            new OpenPost(pos, posts)));
                }
            }
        });

        m_uiPostList.setScrollStateHandler(new UIPagedVList.ScrollStateChangeHandler() {
            @Override
            public void onScrollMaxReached() {
                // Setting LOADING before the request turns further end-of-scroll events into
                // no-ops until the more handler sets NEEDED or NOT_NEEDED.
                if(m_uiPostList.getLoadMoreState() == UIPagedVList.MoreState.NEEDED) {
                    // update state to loading
                    m_uiPostList.setLoadMoreState(UIPagedVList.MoreState.LOADING);
                    m_postListService.loadByURL(getActivity(), m_postListNextPageURL, m_postListServiceMoreHandler);
                }
            }
        });

        m_uiPostsStatus = new UIRequestStatus(getActivity());
        m_uiPostsStatus.showLoading();
        m_uiPostsStatus.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the status view: shows loading again and repeats the first-page
                // request.
                m_uiPostsStatus.showLoading();
                requestPosts();
            }
        });

        m_uiPostListContainer = (UIComponent) m_uiContent.findViewById(R.id.postsContainer);
        m_uiPostListContainer.addView(m_uiPostsStatus);

        m_uiPostsRefreshContainer = (SwipeRefreshLayout) m_uiContent.findViewById(R.id.postsRefreshContainer);
        m_uiPostsRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPosts();
            }
        });
        m_uiPostsRefreshContainer.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * Loads page 1 of the section's posts, using the per-section article limit from preferences as
     * the page size. If there is no section, or a request is still processing, the status view
     * shows the failed state instead.
     */
    protected void requestPosts(){
        if(m_section != null
                && !m_postListServiceHandler.processing
        ) {
            int limit = m_prefsMgr.get().articlesPerSectionToDownload;
            m_postListService.loadByPath(getActivity(), m_section.posts.href, 1, limit, m_postListServiceHandler);
        }else {
            m_uiPostsStatus.showFailed();
        }
    }

    protected void setupMoreLoader(){
        m_uiPostList.setLoadMoreState(UIPagedVList.MoreState.NEEDED);
    }

	protected void showPosts() {
        // Acts only when the fragment is attached and the main handler has finished. Both the
        // handler and onCreateView call it, so either one may arrive first.
        if(isAdded() && m_postListServiceHandler.finished) {
            // stop any refresh
            m_uiPostsRefreshContainer.setRefreshing(false);

            if(!m_postListShowing) {
                if (m_postListServiceHandler.data != null && m_postListServiceHandler.succeeded) {
                    PostCollection data = (PostCollection) m_postListServiceHandler.data;
                    m_postListNextPageURL = data.getNextPageURL();

                    // A page that loads successfully but is empty shows the no-results state and
                    // leaves the list without an adapter.
                    if(data.entries.size() == 0){
                        m_uiPostsStatus.showNoResults();
                    }else {
                        // check if we need to show more button
                        if (m_postListNextPageURL != null) {
                            setupMoreLoader();
                        }

                        if(getActivity() != null){
                            // only update once
                            m_postListShowing = true;

                            m_uiPostList.setAdapter(new PostListAdapter(getActivity(), data.entries, m_section.id));

                            // destroy ADs if we are automatically re-using them
                            m_uiPostList.setRecyclerListener(new AbsListView.RecyclerListener() {
                                @Override
                                public void onMovedToScrapHeap(View view) {
                                    FrameLayout parent = (FrameLayout) view;
                                    for (int i = 0; i < parent.getChildCount(); i++) {
                                        View child = parent.getChildAt(i);
                                        if (child instanceof PublisherAdView) {
                                            ((PublisherAdView) child).destroy();
                                            break;
                                        }
                                    }

                                }
                            });

                            // The status view is removed only after the adapter is set; the
                            // failure branches leave it in place showing the failed state.
                            m_uiPostsStatus.remove();
                        }else{
                            m_uiPostsStatus.showFailed();
                        }
                    }
                } else {
                    m_uiPostsStatus.showFailed();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // pull any args
        m_section = (getArguments() != null) ? (Section) getArguments().getParcelable("section") : null;

        if(m_uiContent == null){
            createChildren(inflater);
        }else{
            m_uiContent.remove();
            showPosts();
        }

        return m_uiContent;
    }

    @Override
    public void onPause() {
        super.onPause();

        // stop any loading
        stopLoad();
    }
}
