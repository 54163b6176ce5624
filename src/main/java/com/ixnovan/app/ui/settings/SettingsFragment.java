/*
 * Hosts the settings screen: it builds one UISettings view, reuses it across view recreations, and
 * saves preferences by flushing the preferences manager whenever the view reports a change. Each
 * resume logs a page view, reloads the view's state from the manager, and sets the action bar
 * title and back arrow.
 */
package com.ixnovan.app.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovan.app.analytics.tracks.PageViewTrack;
import com.ixnovan.app.preferences.PreferencesManager;
import com.ixnovan.app.ui.common.BaseActionBarFragment;
import com.jalsator.analytics.TrackingManager;

import javax.inject.Inject;

public class SettingsFragment extends BaseActionBarFragment
{
    @Inject
    protected PreferencesManager m_prefsMgr;

    @Inject
    protected TrackingManager m_trackingMgr;

    protected UISettings m_uiView;


    public static SettingsFragment newInstance()
    {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState)
    {
        super.onCreateView(p_inflater, p_container, p_savedInstanceState);

        // The view is created once per fragment instance, so its listener is registered only once.
        if (m_uiView == null)
        {
            m_uiView = new UISettings(getActivity());
            m_uiView.setOnChangedListener(new UISettings.OnChangedListener()
            {
                @Override
                public void onChanged()
                {
                    m_prefsMgr.flush();
                }
            });
        }

        m_uiView.remove();
        return m_uiView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        m_trackingMgr.track(new PageViewTrack("Settings"));
        // onCreateView must have run first, because m_uiView is null until then.
        m_uiView.setPreferences(m_prefsMgr.get());
        setActionBarTitle("Settings");
        showBackOnActionBar(true);
    }
}
