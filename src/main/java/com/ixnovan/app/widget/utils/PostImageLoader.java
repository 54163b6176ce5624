/*
 * Fetches post images through the shared Universal Image Loader and reports each outcome to an
 * AsyncDataHandler. Each loader instance fixes a square target size and in-memory caching once.
 * loadImage resolves the post's image, requests its original source and hands back the bitmap
 * paired with its post. preloadImages sends one such request per post, all reporting to the same
 * handler.
 */
package com.ixnovan.app.widget.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.ixnovan.data.Post;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.utils.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PostImageLoader
{
	// logging
	private static final String K_LOG_TAG = "POST_IMAGE_LOADER_WIDGET";
	
	public static int count = 0;

	// utility class
	public class PostResult
	{
		/**
		 * Pairs a decoded bitmap with the post it came from, so a handler shared by several
		 * requests can tell which post each success belongs to.
		 */
		public PostResult(Bitmap p_bmp, Post p_post)
		{
			bitmap = p_bmp;
			post = p_post;
		}
		
		public Bitmap bitmap;
		public Post post;
	}
	
	// properties
	protected DisplayImageOptions m_imgOptions;
	protected ImageSize m_imgSize;
	
	// initialization	
	public PostImageLoader(final int p_imgSize)
	{
		// The same value is used for width and height, so images are decoded for a square target
		// of p_imgSize on each side.
		m_imgSize = new ImageSize(p_imgSize, p_imgSize);
		m_imgOptions = new DisplayImageOptions.Builder()
													.cacheInMemory(true)
													.build();
	}

	// api
	public void loadImage(final Post p_post, final AsyncDataHandler p_handler)
	{			
		// Overwrites the post's own image field with the resolved value, so the caller's Post is
		// changed before loading begins. The request then reads image.original.src from that
		// resolved image.
		p_post.image = AppUtil.resolveIfImageIsEmpty(p_post.image);
		
		// request the image load, passing the post along to resolve with
		ImageLoader.getInstance().loadImage(p_post.image.original.src, m_imgSize, m_imgOptions, new SimpleImageLoadingListener()
		{
			// With a null handler the load still runs, but no result is delivered to anyone.
			@Override
			public void onLoadingComplete(String p_imageUri, View p_view, Bitmap p_loadedImage)
			{
				// resolve with bitmap
				if(p_handler != null)
					p_handler.dispatchSuccessAndFinished(new PostResult(p_loadedImage, p_post));
			}
			
			// A failure delivers only the FailReason's cause and finishes the handler; the post is
			// not included, so a shared handler cannot tell which post failed.
			@Override
			public void onLoadingFailed(String p_imageUri, View p_view, FailReason p_failReason)
			{
				// resolve with the error
				if(p_handler != null)
					p_handler.dispatchErrorAndFinished(p_failReason.getCause());
			}
			
			// Cancellation dispatches only a cancel, without the finished signal that success and
			// failure send.
			@Override
			public void onLoadingCancelled(String p_imageUri, View p_view)
			{
				if(p_handler != null)
					p_handler.dispatchCancel();
			}
		});
	}
	
	/**
	 * Starts a separate request for each post, all reporting to the same handler, so the handler
	 * gets one dispatch per post as loads finish, not necessarily in list order. An empty list
	 * sends nothing.
	 */
	public void preloadImages(final ArrayList<Post> p_posts, final AsyncDataHandler p_handler)
	{
		for(Post p : p_posts)
			loadImage(p, p_handler);
	}
}
