/*
 * Startup configuration: registers the Google Analytics tracker with page-view handling, then
 * loads navigation sections into the injected model and reports the result through the caller's
 * handler. get runs both steps in that order, and the injected fields must be filled before it is
 * called. Remote ad paths are requested once the navigation load completes, whether it succeeded
 * or failed.
 */
package com.ixnovan.app.configurator;

import android.content.Context;

import com.ixnovan.app.Model;
import com.ixnovan.app.ads.utils.AdUtil;
import com.ixnovan.app.analytics.google.PageViewHandler;
import com.ixnovan.app.analytics.tracks.PageViewTrack;
import com.ixnovan.app.utils.SectionDataUtil;
import com.ixnovan.data.Section;
import com.ixnovan.services.GetNavigation;
import com.ixnovan.services.GetVerticals;
import com.jalsator.analytics.TrackingManager;
import com.jalsator.analytics.google.GAEasyTracker;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.ioc.Actor;

import java.util.ArrayList;

import javax.inject.Inject;

public class Configurator extends Actor
{
	@Inject protected GetVerticals m_getVerticals;
	@Inject protected GetNavigation m_getNavigation;
	@Inject protected TrackingManager m_trackingMgr;
	@Inject protected Model m_model;
	
	public Configurator(Context context)
	{
		super(context);
	}
	
	/**
	 * Configures analytics and loads the remote navigation into the model.
	 */
	public void get(final Context context, final AsyncDataHandler handler)
	{
		this.configureAnalytics(context);
		this.getNavigation(context, handler);
	}
	
	protected void configureAnalytics(Context context)
	{
		GAEasyTracker googleTracker = new GAEasyTracker(context);
		googleTracker.addHandler(PageViewTrack.TYPE, new PageViewHandler());
		m_trackingMgr.addTracker(GAEasyTracker.ID, googleTracker);
	}

	protected void getNavigation(final Context context, final AsyncDataHandler handler)
	{
		m_getNavigation.load(context, new AsyncDataHandler() {

			@Override
			public void onSucceeded(Object data)
			{
				// The raw result is flattened via SectionDataUtil before the count check, so the
				// check applies to the flattened list.
				ArrayList<Section> sections = SectionDataUtil.flatten((ArrayList<Section>) data);

				AdUtil.getRemoteAdPaths(context);

				// A null or empty list is reported as an error, so callers receive the model only
				// when it holds at least one section.
				if (sections != null && sections.size() > 0)
				{
					m_model.sections = sections;
					handler.dispatchSuccessAndFinished(m_model);
				}
				else
				{
					handler.dispatchErrorAndFinished(new Exception("No sections defined"));
				}
			}

			@Override
			public void onFailed(Throwable error)
			{
				AdUtil.getRemoteAdPaths(context);

				handler.dispatchErrorAndFinished(error);
			}
		});
	}
}
