/*
 * Runs one notification pass. On start it requests posts for the section ID in resources and hands
 * a non-empty result to NotificationImageGenerator. When the generator calls back with its two
 * bitmaps, the service posts the notification through NotificationFactory and stops itself. Every
 * path ends in stopSelf, whether the request fails, returns no posts or completes.
 */
package com.ixnovan.app.services.notifications;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixnovan.app.R;
import com.ixnovan.data.PostCollection;
import com.ixnovan.services.GetPosts;
import com.jalsator.app.BaseService;
import com.jalsator.data.AsyncDataHandler;

import javax.inject.Inject;

public class NotificationService extends
		BaseService implements NotificationImageGenerator.Handler {
	// INJECTED MEMBER VARS
	//
	@Inject
	protected GetPosts m_service;

	// MEMBER VARS
	//
	NotificationImageGenerator m_imgGenerator;

	// PUBLIC METHODS
	//
	@Override
	public void onCreate() {
		super.onCreate();

		// A single generator serves every start; its create call resets its counters and image
		// list.
		m_imgGenerator = new NotificationImageGenerator();
	}

	// BaseService IMPLEMENTATION
	//
	@Override
	public int onStartCommand(Intent p_intent, int p_flags, int p_startId) {

		m_service.loadByID(this,
				getApplicationContext().getResources().getString(
						R.string.notification_vertical_id), 1, 25,
				new AsyncDataHandler() {
					@Override
					public void onFinished() {
						PostCollection posts;
						if (succeeded) {
							posts = (PostCollection) data;

							// An empty result skips image generation and stops.
							if (posts.entries.size() > 0) {
								m_imgGenerator.create(posts.entries,
										NotificationService.this);
							} else {
								stopSelf();
							}
						} else {
							stopSelf();
						}

					}
				});

		// START_NOT_STICKY means the system does not restart the service after killing it; the
		// next alarm starts it afresh.
		return Service.START_NOT_STICKY;
	}

	// NotificationImageGenerator.Handler IMPLEMENTATION
	//
	@Override
	public void onImageGenerated(Bitmap p_smallBitmap, Bitmap p_largeBitmap) {
		NotificationFactory.create(this, p_smallBitmap, p_largeBitmap);

		stopSelf();
	}
}
