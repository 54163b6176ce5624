/*
 * Builds the Guice bindings for the app. One HTTPClient is created and passed to each of the post,
 * comments, trending, verticals and navigation services. Every bound type is tied to a single
 * instance made here, so each injection point gets that same object. The context kept from the
 * constructor goes to the favorites, preferences and rater managers and to the service
 * configurator, which also gets the shared client.
 */
package com.ixnovan.app;

import android.content.Context;

import com.ixnovan.app.configurator.ServiceConfigurator;
import com.ixnovan.app.preferences.FavoritesManager;
import com.ixnovan.app.preferences.PreferencesManager;
import com.ixnovan.services.GetNavigation;
import com.ixnovan.services.GetPost;
import com.ixnovan.services.GetPostComments;
import com.ixnovan.services.GetPosts;
import com.ixnovan.services.GetTrendingPosts;
import com.ixnovan.services.GetVerticals;
import com.jalsator.analytics.TrackingManager;
import com.jalsator.appwidget.WidgetInstanceManager;
import com.jalsator.net.HTTPClient;
import com.jalsator.widget.AppRater;
import com.google.inject.AbstractModule;
import com.squareup.otto.Bus;

public class DependencyModule extends AbstractModule {

	/**
	 * The context passed in at construction; configure hands it to the managers and to the service
	 * configurator.
	 */
	protected Context m_context;

	public DependencyModule(Context p_context) {

		m_context = p_context;

	}

	@Override
	protected void configure() {

		// client
		HTTPClient client = new HTTPClient();

		// configurator
		ServiceConfigurator servicesCfgr = new ServiceConfigurator();

		// bindToConstructors
		bind(TrackingManager.class).toInstance(new TrackingManager());
		// The client bound here is the same instance that each service below is built with, so
		// they all share it.
		bind(HTTPClient.class).toInstance(client);
		bind(GetPost.class).toInstance(new GetPost(client));
		bind(GetPosts.class).toInstance(new GetPosts(client));
		bind(GetTrendingPosts.class).toInstance(new GetTrendingPosts(client));
		bind(GetPostComments.class).toInstance(new GetPostComments(client));
		bind(GetVerticals.class).toInstance(new GetVerticals(client));
		bind(GetNavigation.class).toInstance(new GetNavigation(client));
		bind(FavoritesManager.class).toInstance(new FavoritesManager(m_context));
		bind(PreferencesManager.class).toInstance(new PreferencesManager(m_context));
		bind(AppRater.class).toInstance(new AppRater(m_context));

		// configure bindToProviders
		servicesCfgr.configure(m_context, client);

		// bus
		bind(Bus.class).toInstance(new Bus());

		// model
		bind(Model.class).toInstance(new Model());
		
		// widgetInstanceManager
		bind(WidgetInstanceManager.class).toInstance(new WidgetInstanceManager());

	}

}
