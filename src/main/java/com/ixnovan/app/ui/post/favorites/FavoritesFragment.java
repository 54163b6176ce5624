/*
 * Shows the user's saved favorite posts as a list inside a container view that is built once and
 * then reused whenever the view is recreated. onCreateView builds the adapter from a copy of the
 * favorites manager's posts, sends row taps to the bus as an "openPost" command, and adds a
 * no-results view. showResult keeps that view in the container only while the adapter is empty.
 * onResume records a page view, sets up the action bar and checks the empty state again.
 */
package com.ixnovan.app.ui.post.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixnovan.app.R;
import com.ixnovan.app.analytics.tracks.PageViewTrack;
import com.ixnovan.app.events.OpenPost;
import com.ixnovan.app.preferences.FavoritesManager;
import com.ixnovan.app.ui.common.BaseActionBarFragment;
import com.ixnovan.app.ui.common.UIPagedVList;
import com.ixnovan.app.ui.post.list.UIPostListItem;
import com.ixnovan.data.Post;
import com.jalsator.analytics.TrackingManager;
import com.jalsator.commands.CommandEvent;
import com.jalsator.widget.UIComponent;
import com.squareup.otto.Bus;

import java.util.ArrayList;

import javax.inject.Inject;

public class FavoritesFragment extends BaseActionBarFragment {

    // injected dependencies
    @Inject
    protected Bus m_dispatcher;
    @Inject
    protected FavoritesManager m_favsMgr;
    @Inject
    protected TrackingManager m_trackingMgr;

    // display vars
    protected UIComponent m_uiContainer;
    protected UIPagedVList m_uiView;
    protected UIComponent m_uiNoResults;
    protected FavoritesListAdapter m_favsAdapter;

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    /**
     * Switches the no-results view on the adapter count: with items it is removed from the
     * container, and with zero items it is added back. onCreateView must have run first, since it
     * sets all three fields used here.
     */
    protected void showResult(){
        if(m_favsAdapter.getCount() > 0){
            m_uiNoResults.remove();
        }else{
            m_uiContainer.addView(m_uiNoResults);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The views and the adapter are created only on the first call, and later calls reuse the
        // cached container. So the favorites are copied from the manager only once per fragment
        // instance.
        if(m_uiContainer == null){
            View view = inflater.inflate(R.layout.favorites, null, false);

            m_favsAdapter = new FavoritesListAdapter(getActivity(), new ArrayList<Post>(m_favsMgr.getPosts()));

            m_uiContainer = new UIComponent(getActivity());

            m_uiView = (UIPagedVList) view.findViewById(R.id.posts);
            m_uiView.setAdapter(m_favsAdapter);
            m_uiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // Only post rows open a post. The event carries the tapped position and the
                    // adapter's whole list, so the reader gets every favorite alongside the chosen
                    // index.
                    if(view instanceof UIPostListItem){
                        m_dispatcher.post(new CommandEvent("openPost",
                                new OpenPost(pos, m_favsAdapter.getItems())));
                    }
                }
            });
            m_uiView.addTo(m_uiContainer);

            m_uiNoResults = (UIComponent) inflater.inflate(R.layout.favorites_noitems, null, false);
            // Added here in every case; the showResult call below removes it again when there are
            // favorites.
            m_uiNoResults.addTo(m_uiContainer);
        }

        // remove from any previous parent
        m_uiContainer.remove();

        showResult();

        return m_uiContainer;
    }

    @Override
    public void onResume() {
        super.onResume();

        m_trackingMgr.track(new PageViewTrack("Favorites"));

        setActionBarTitle("Favorites");
        showBackOnActionBar(true);
        m_favsAdapter.notifyDataSetChanged();

        showResult();

    }

}
