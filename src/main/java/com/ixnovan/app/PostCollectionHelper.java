package com.ixnovan.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixnovan.app.commands.OpenPostCommand;
import com.ixnovan.app.ui.post.entry.PostEntryPagerFragment;
import com.ixnovan.data.PostCollection;
import com.ixnovan.services.GetPosts;
import com.jalsator.app.BaseActionBarActivity;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.utils.ViewUtil;
import com.jalsator.widget.UIComponent;

import javax.inject.Inject;

public class PostCollectionHelper extends BaseActionBarActivity
{
    @Inject protected GetPosts m_service;

    protected UIComponent m_uiContainer;

    protected void setup(PostCollection p_posts)
    {
        // As OpenPostCommand does before it opens a pager: only the pager of the last index opened shows.
        OpenPostCommand.lastIndexTrigered = 1;
        Fragment f = PostEntryPagerFragment.newInstance(p_posts.entries, 1);
        // Adds the pager into the container whose id is set in onCreate, so this must run only
        // after onCreate has built the container. The posts may come after the screen has stopped
        // and saved its state; the pager then shows when it comes back.
        this.getSupportFragmentManager().beginTransaction().add(m_uiContainer.getId(), f).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle p_savedInstanceState)
    {
        super.onCreate(p_savedInstanceState);

        m_uiContainer = new UIComponent(this);
        // The fragment transaction finds its target by view id, so the container needs a unique
        // generated id.
        m_uiContainer.setId(ViewUtil.generateViewId());
        setContentView(m_uiContainer);

        // Only the success callback is handled, so the container stays empty until a load
        // succeeds.
        m_service.loadByID("Search", 1, 25, new AsyncDataHandler()
        {
            @Override
            public void onSucceeded(Object p_response)
            {
                // A screen destroyed meanwhile (left, or turned and made anew) takes no pager.
                if (!isDestroyed()) setup((PostCollection) p_response);
            }
        });
    }
}
