/*
 * Drives one home-screen widget instance that shows a vertical's posts one at a time. init sets up
 * the image loader and the default vertical. update then shows a loading view, fetches the first
 * ten posts of the current vertical and builds an iterator over them. Click intents come back
 * through performAction, which maps the intent's action number to paging, opening the post,
 * opening the vertical picker, or switching vertical and reloading. m_postsIterator is shared by
 * every handler and by the image callbacks, and those callbacks redraw only when their post is
 * still the current one.
 */
package com.ixnovan.app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.ixnovan.app.R;
import com.ixnovan.app.intent.DeeplinkIntentFactory;
import com.ixnovan.app.widget.constants.VerticalType;
import com.ixnovan.app.widget.utils.PostImageLoader;
import com.ixnovan.data.Post;
import com.ixnovan.data.PostCollection;
import com.ixnovan.services.GetPosts;
import com.jalsator.appwidget.BaseAppWidget;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.utils.ListIterator;

import javax.inject.Inject;

public class AppWidget extends BaseAppWidget
{
	public static final String EXTRA_APPWIDGET_VERTICAL = "extraAppWdigetVertical";

	/**
	 * Actions travel in intents as ordinals. Both the click intents here and the config activity's
	 * SET_VERTICAL broadcast rely on this constant order, so reordering the constants changes the
	 * numbers.
	 */
	protected enum IntentType 
	{
		NEXT_CLICKED, PREVIOUS_CLICKED, VERTICAL_CLICKED, POST_CLICKED, SET_VERTICAL
	}

	private static final String K_LOG_TAG = "APP_WIDGET";
	
	protected VerticalType m_vertical;
	protected ListIterator<Post> m_postsIterator;
	protected PostImageLoader m_postImageLoader;
	
	@Inject protected GetPosts m_postsService;
	
	public AppWidget(Context p_context, int p_ID)
	{
		super(p_context, p_ID);
	}
	
	@Override
	public void init(Context p_context)
	{
		RemoteViews views = new RemoteViews(p_context.getPackageName(), R.layout.widget);

		int imageSize = p_context.getResources().getInteger(R.integer.widget_image_size);
		
		m_postImageLoader = new PostImageLoader(imageSize);
		// Each new instance starts on the BI vertical until a SET_VERTICAL action changes it.
		m_vertical = VerticalType.BI;
		
		setClickIntents(p_context, views);
		
		AppWidgetManager.getInstance(p_context).updateAppWidget(m_ID, views);
		
		update(p_context);
	}

	@Override
	public void performAction(final Context p_context, Intent p_intent)
	{
		// An intent without extras, or without the type key, keeps -1, which matches no action and
		// is ignored.
		int action = -1;
		
		if (p_intent.getExtras() != null)
			action = p_intent.getExtras().getInt("extraBaseAppWidgetIntentType", -1);
			
		if (action == IntentType.NEXT_CLICKED.ordinal())
		{
			onNextClicked(p_context);
		}
		
		else if (action == IntentType.PREVIOUS_CLICKED.ordinal())
		{
			onPreviousClicked(p_context);
		}
		
		else if (action == IntentType.VERTICAL_CLICKED.ordinal())
		{
			onVerticalClicked(p_context);
		}
		
		else if (action == IntentType.POST_CLICKED.ordinal())
		{
			onPostClicked(p_context);
		}
		
		else if (action == IntentType.SET_VERTICAL.ordinal())
		{
			// The chosen vertical arrives as its label and is turned back into a VerticalType
			// before reloading.
			m_vertical = VerticalType.fromLabel(p_intent.getExtras().getString(EXTRA_APPWIDGET_VERTICAL));
			
			update(p_context);
		}
	}

	@Override
	public void update(final Context p_context)
	{
		renderLoad(p_context);
		
		// Requests page 1 with 10 posts for the current vertical. On failure nothing more happens
		// and the loading view stays.
		m_postsService.loadByID(p_context, m_vertical.id(), 1, 10, new AsyncDataHandler()
		{
			@Override
			public void onFinished()
			{
				if (succeeded)
				{
					PostCollection posts = (PostCollection) data;
					
					// Drop posts without a title.
					for (int i = 0; i < posts.entries.size(); i ++)
					{
						if (posts.entries.get(i).title == null || posts.entries.get(i).title.length() == 0)
						{
							posts.entries.remove(i);
							// Stepping back after a removal re-checks the entry that shifted into
							// index i. Without it, the second of two untitled posts in a row would
							// be kept.
							i --;
						}
					}
					
					// A fresh iterator replaces the old one on each load. The post is drawn at
					// once without an image, and images are fetched afterwards.
					m_postsIterator = new ListIterator<Post>(posts.entries);
					
					AppWidget.this.renderPost(p_context, null);
					AppWidget.this.preloadPostImages(p_context, posts);
				}
			}
		});
	}
	
	protected void preloadPostImages(final Context p_context, PostCollection p_posts)
	{
		m_postImageLoader.preloadImages(p_posts.entries, new AsyncDataHandler()
		{
			@Override
			public void onSucceeded(Object p_response)
			{
				PostImageLoader.PostResult result = (PostImageLoader.PostResult) p_response;
			    
			    // The identity check against the current post drops images that arrive after the
			    // user has paged away.
			    if (result.post == m_postsIterator.current())
			    	AppWidget.this.renderPost(p_context, result.bitmap);
			}
		});
	}
	
	@Override
	public void destroy(Context p_context)
	{
	}
	
	/**
	 * An update replaces the widget's whole view set, which the host keeps and draws again on its
	 * own, so each view set carries the click intents.
	 */
	protected void setClickIntents(Context p_context, RemoteViews p_views)
	{
		p_views.setOnClickPendingIntent(R.id.bi_leftBtn, createClickIntent(p_context, IntentType.PREVIOUS_CLICKED.ordinal()));
		p_views.setOnClickPendingIntent(R.id.bi_rightBtn, createClickIntent(p_context, IntentType.NEXT_CLICKED.ordinal()));
		p_views.setOnClickPendingIntent(R.id.vertical_btn, createClickIntent(p_context, IntentType.VERTICAL_CLICKED.ordinal()));
		p_views.setOnClickPendingIntent(R.id.story_btn, createClickIntent(p_context, IntentType.POST_CLICKED.ordinal()));
	}
	
	/**
	 * Each button's pending intent carries its action ordinal under extraBaseAppWidgetIntentType,
	 * which performAction reads back.
	 */
	protected PendingIntent createClickIntent(Context p_context, int p_action)
	{
		Bundle extras = new Bundle();

		extras.putInt("extraBaseAppWidgetIntentType", p_action);
		
		return createWidgetIntent(p_context, AppWidgetProvider.class, extras);
	}
	
	/**
	 * Draws the current post straight away without an image, then redraws once its bitmap arrives,
	 * if that post is still shown.
	 */
	protected void loadPost(final Context p_context)
	{
		m_postImageLoader.loadImage(m_postsIterator.current(), new AsyncDataHandler()
		{
			Post post = m_postsIterator.current();
			
			@Override
			public void onSucceeded(Object p_response)
			{
			    PostImageLoader.PostResult result = (PostImageLoader.PostResult) p_response;
			    
			    if (result.post == m_postsIterator.current())
			    	AppWidget.this.renderPost(p_context, result.bitmap);
			}
		});
		
		renderPost(p_context, null);
	}
	
	protected void renderLoad(final Context p_context)
	{
		RemoteViews views = new RemoteViews(p_context.getPackageName(),R.layout.widget);
		
		views.setImageViewResource(R.id.vertical_btn, m_vertical.imageResourceID());
		views.setTextViewText(R.id.bi_label, "");
		views.setTextViewText(R.id.bi_labelShadow, "");
		views.setViewVisibility(R.id.loadingTxt, View.VISIBLE);
		views.setViewVisibility(R.id.bi_leftBtn,View.INVISIBLE);
		views.setViewVisibility(R.id.bi_rightBtn,View.INVISIBLE);
		// The splash bitmap fills the background while posts load, and both arrows are hidden
		// because there is nothing to page through yet.
		views.setImageViewBitmap(R.id.bi_backgroundImage, BitmapFactory.decodeResource(p_context.getResources(), R.drawable.bi_widget_splash));
		setClickIntents(p_context, views);

		AppWidgetManager.getInstance(p_context).updateAppWidget(m_ID, views);
	}
	
	protected void renderPost(final Context p_context, Bitmap p_postBitmap)
	{
		RemoteViews views = new RemoteViews(p_context.getPackageName(),R.layout.widget);

		String title = "";
		
		try
		{
			// With no current post the exception is swallowed and the title stays empty.
			title = m_postsIterator.current().title;
		}
		
		catch (Exception e)
		{
		}
		
		views.setTextViewText(R.id.bi_label, title);
		views.setTextViewText(R.id.bi_labelShadow, title);
		views.setViewVisibility(R.id.loadingTxt, View.INVISIBLE);
		// Arrows hide at the ends of the list, so the first post shows no left button and the last
		// post shows no right button.
		views.setViewVisibility(R.id.bi_leftBtn, m_postsIterator.isFirst() ? View.INVISIBLE : View.VISIBLE );
		views.setViewVisibility(R.id.bi_rightBtn,m_postsIterator.isLast() ? View.INVISIBLE : View.VISIBLE );
		
		// With a null bitmap, no background image is set on this view set.
		if (p_postBitmap != null)
		    views.setImageViewBitmap(R.id.bi_backgroundImage, p_postBitmap);
		setClickIntents(p_context, views);

		AppWidgetManager.getInstance(p_context).updateAppWidget(m_ID, views);
	}
	
	protected void onNextClicked(final Context p_context)
	{
		// Paging moves only when there is a next post, and then loads that post's image.
		if (m_postsIterator.hasNext())
		{
			m_postsIterator.next();
	
			loadPost(p_context);
		}
	}
	
	protected void onPreviousClicked(final Context p_context)
	{
		if (m_postsIterator.hasPrevious())
		{
			m_postsIterator.previous();
		
			loadPost(p_context);
		}
	}
	
	protected void onPostClicked(final Context p_context)
	{
		DeeplinkIntentFactory.createAndStart(p_context, m_postsIterator.current().name);
	}

	/**
	 * Opens the vertical picker for this widget, passing its ID and the current vertical's label.
	 * FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an activity.
	 */
	protected void onVerticalClicked(final Context p_context)
	{
		Intent intent = new Intent(p_context, AppWidgetConfigActivity.class);
		
		intent.putExtra("extraBaseAppWidgetID", m_ID);
		intent.putExtra(AppWidget.EXTRA_APPWIDGET_VERTICAL, m_vertical.label());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		p_context.startActivity(intent);
	}
}
