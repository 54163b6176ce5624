/*
 * Shows a post's comments in a paged list. onCreateView builds the views once and starts the first
 * page request. showResult swaps the loading status for the list when that request succeeds, and
 * reaching the end of the list fetches later pages through a second handler. The two handlers hold
 * the request state that onPause and onResume rely on: pausing cancels requests in flight, and
 * resuming restarts whichever was cut off. Views and handlers live in fields, so a recreated view
 * reuses them instead of loading again.
 */
package com.ixnovan.app.ui.post.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovan.app.analytics.tracks.PageViewTrack;
import com.ixnovan.app.ui.common.BaseActionBarFragment;
import com.ixnovan.app.ui.common.UIPagedVList;
import com.ixnovan.app.ui.common.UIRequestStatus;
import com.ixnovan.data.CommentCollection;
import com.ixnovan.data.Pagination;
import com.ixnovan.data.Post;
import com.ixnovan.services.GetPostComments;
import com.jalsator.analytics.TrackingManager;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.HTTPClient;
import com.jalsator.widget.UIComponent;

import javax.inject.Inject;

public class CommentsFragment extends BaseActionBarFragment
{
    protected UIComponent           m_uiContainer;
    protected UIComments            m_uiView;
    protected UIRequestStatus       m_uiStatus;
    protected CommentListAdapter    m_commentsAdapter;
    /**
     * Holds the most recent page's response; its page number sets which page the next scroll-end
     * load asks for.
     */
    protected CommentCollection     m_lastRequest;
    protected Post                  m_post;
    /**
     * Set once the list has been attached, so a later showResult call made during a view rebuild
     * does not attach it a second time.
     */
    protected boolean               m_resultShown = false;
    
    @Inject
    protected GetPostComments       m_service;
    @Inject
    protected HTTPClient            m_client;
    @Inject
    protected TrackingManager       m_trackingMgr;

    protected AsyncDataHandler      m_serviceHandler = new AsyncDataHandler()
    {
        public void onFinished()
        {
            showResult();
        }
    };
    protected AsyncDataHandler      m_serviceMoreHandler = new AsyncDataHandler()
    {
        public void onFinished()
        {
            boolean needsMore = false;
            
            if(succeeded)
            {
                m_lastRequest = (CommentCollection)data;
                // More pages remain while page times numPerPage is below total. With 25 per page
                // and 60 in total, page 2 covers 50 so more is needed, while page 3 covers 75 so
                // it is not.
                needsMore = (m_lastRequest.pagination.numPerPage * m_lastRequest.pagination.page) < m_lastRequest.pagination.total;
                m_commentsAdapter.addAll(m_lastRequest.entries);
            }

            // Also runs on failure, which marks NOT_NEEDED, so the list stops asking for more
            // instead of retrying.
            m_uiView.getList().setLoadMoreState(needsMore ? UIPagedVList.MoreState.NEEDED : UIPagedVList.MoreState.NOT_NEEDED);
        }
    };

    //---------------------------------
    // Initialization

    public static CommentsFragment newInstance(Post p_post)
    {
        CommentsFragment f = new CommentsFragment();
        Bundle args = new Bundle();
        args.putParcelable("post", p_post);
        f.setArguments(args);
        return(f);
    }

    //---------------------------------
    // Helpers

    protected void requestData()
    {
        // Without a post there is nothing to request, so the status view shows failure at once.
        // Pages are requested 25 at a time, starting at page 1.
        if(m_post != null)
        {
            m_uiView.setTitle(m_post.title);
            m_service.loadByID(getActivity(), m_post.name, 1, 25, m_serviceHandler);
        }
        else
        {
            m_uiStatus.showFailed();
        }
    }
    
    protected void setupMoreLoader()
    {
        m_uiView.getList().setLoadMoreState(UIPagedVList.MoreState.NEEDED);
    }

    protected void showResult()
    {
        // Does nothing until the first request has finished and the fragment is attached, and does
        // nothing once the list has already been shown.
        if(!m_resultShown && isAdded() && m_serviceHandler.finished)
        {
            if(m_serviceHandler.data != null && m_serviceHandler.succeeded)
            {
                CommentCollection data = (CommentCollection)m_serviceHandler.data;
                Pagination pagination = data.pagination;

                m_lastRequest = data;

                // An empty first page shows the no-results state and leaves the list unattached.
                if(data.entries.size() == 0)
                {
                    m_uiStatus.showNoResults();
                }
                else
                {
                    if(pagination.numPerPage * pagination.page < pagination.total)
                    {
                        setupMoreLoader();
                    }
                    
                    if(getActivity() != null)
                    {
                        m_resultShown = true;
                        m_commentsAdapter = new CommentListAdapter(getActivity(), data.entries);
                        m_uiView.setCommentsAdapter(m_commentsAdapter);
                        m_uiView.addTo(m_uiContainer);
                        m_uiStatus.remove();
                    }
                    else
                    {
                        m_uiStatus.showFailed();
                    }
                }
            }
            else
            {
                m_uiStatus.showFailed();
            }
        }
    }
    
    //---------------------------------
    // Creation

    @Override
    public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState)
    {
        super.onCreateView(p_inflater, p_container, p_savedInstanceState);
        
        // The post is read again from the arguments set by newInstance each time the view is
        // created.
        m_post = getArguments() != null ? (Post)getArguments().getParcelable("post") : null;

        // A non-null container means the view is being recreated on an existing instance. The
        // container is detached from its old parent and reused, and showResult covers a first
        // request that finished in the meantime.
        if(m_uiContainer == null)
        {
            m_uiContainer = new UIComponent(getActivity());

            // Create sub-ui
            m_uiView = new UIComments(getActivity());
            m_uiView.getList().setScrollStateHandler(new UIPagedVList.ScrollStateChangeHandler()
            {
                public void onScrollMaxReached()
                {
                    // Only the NEEDED state starts a load. Switching to LOADING first keeps
                    // repeated scroll-end callbacks from requesting the same page twice.
                    if(m_uiView.getList().getLoadMoreState() == UIPagedVList.MoreState.NEEDED)
                    {
                        m_uiView.getList().setLoadMoreState(UIPagedVList.MoreState.LOADING);
                        // Relies on m_lastRequest being set, which holds once showResult has armed
                        // the loader from a successful first page.
                        m_service.loadByID(getActivity(), m_post.name, m_lastRequest.pagination.page+1, 25, m_serviceMoreHandler);
                    }
                }
            });
            
            m_uiStatus = new UIRequestStatus(getActivity());
            m_uiStatus.showLoading();
            m_uiStatus.addTo(m_uiContainer);

            requestData();
        }
        else
        {
            m_uiContainer.remove();
            showResult();
        }

        return m_uiContainer;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Cancels the HTTP requests tied to this activity whenever the fragment pauses; onResume
        // starts this screen's again.
        m_client.cancelRequests(getActivity(), false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        showBackOnActionBar(true);
        
        m_trackingMgr.track(new PageViewTrack("Comments:" + m_post.title));

        // Loads cancelled at pause start again: the first page, or the next page once the list
        // is laid out at its end.
        if(!m_serviceHandler.finished && !m_serviceHandler.processing)
        {
            requestData();
        }
        if(m_uiView.getList().getLoadMoreState() == UIPagedVList.MoreState.LOADING && !m_serviceMoreHandler.processing)
        {
            m_uiView.getList().setLoadMoreState(UIPagedVList.MoreState.NEEDED);
            m_uiView.getList().requestLayout();
        }
    }
}
