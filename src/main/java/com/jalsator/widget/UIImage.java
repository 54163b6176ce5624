/*
 * An ImageView that loads its picture from a URL through Universal Image Loader, with placeholder,
 * failure image and caching set on a shared options builder, and reports load events to an
 * optional Callback. When a mask is set, onDraw paints the drawable into an offscreen bitmap, cuts
 * it with the mask and keeps the result through a weak reference. Both invalidate and load
 * completion drop that cache so the next draw rebuilds it. setFrame runs a scale processor when
 * the bounds change, and onMeasure redoes adjust-view-bounds sizing with the max width and height
 * kept by the overrides.
 */
package com.jalsator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsator.app.BaseApplication;
import com.jalsator.widget.image.IBitmapFactory;
import com.jalsator.widget.image.IImageScaleProcessor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class UIImage extends ImageView implements ImageLoadingListener
{
	public interface Callback
	{
		void onImageLoadFailed();
		void onImageLoadStarted();
		void onImageLoadSucceeded();
	}

	/**
	 * DST_IN keeps the pixels already drawn and scales their alpha by the mask's alpha, so opaque
	 * mask areas show the image and transparent ones hide it.
	 */
	protected static final Xfermode			k_xfermode			= new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	protected boolean						m_adjustViewBounds;
	protected Callback						m_callback;
	protected Rect							m_frame;
	protected DisplayImageOptions.Builder	m_loaderOptions;
	protected int							m_maxHeight;
	protected int							m_maxWidth;
	protected IBitmapFactory				m_mask;
	protected Paint							m_paint;
	protected IImageScaleProcessor			m_scaleProcessor;
	/**
	 * Weak, so the masked bitmap can be collected; onDraw rebuilds it when the reference is
	 * cleared or the bitmap is recycled.
	 */
	protected WeakReference<Bitmap>			m_weakBitmap;
	protected String						m_URL;

	public UIImage(Context p_context)
	{
		super(p_context);

		init();
	}

	public UIImage(Context p_context, AttributeSet p_attrs)
	{
		super(p_context, p_attrs);

		init();
	}

	public UIImage(Context p_context, AttributeSet p_attrs, int p_defStyle)
	{
		super(p_context, p_attrs, p_defStyle);

		init();
	}

	// override setAdjustViewBounds
	@Override
	public void setAdjustViewBounds(boolean p_adjustBounds)
	{
		super.setAdjustViewBounds(p_adjustBounds);

		m_adjustViewBounds = p_adjustBounds;
	}

	public void callback(Callback p_value)
	{
		m_callback = p_value;
	}

	/**
	 * Changes only the builder; the options are built in setURL, so this affects loads started
	 * after it.
	 */
	public void error(int p_value)
	{
		m_loaderOptions.showImageOnFail(p_value);
	}

	public void mask(IBitmapFactory p_mask)
	{
		m_mask = p_mask;

		invalidate();
	}

	@Override
	public void setMaxHeight(int p_value)
	{
		super.setMaxHeight(p_value);

		m_maxHeight = p_value;
	}

	@Override
	public void setMaxWidth(int p_value)
	{
		super.setMaxWidth(p_value);

		m_maxWidth = p_value;
	}

	public void placeholder(int p_value)
	{
		m_loaderOptions.showImageOnLoading(p_value);

		setImageDrawable(getResources().getDrawable(p_value));
	}

	public String getURL()
	{
		return m_URL;
	}

	public void setURL(String p_value)
	{
		// Identity comparison: an equal string in a different object starts a new load, while the
		// same object does not.
		if (p_value != m_URL)
		{
			m_URL = p_value;

			// The listener is passed only when a callback is already set, so a callback attached
			// later gets no events for this load, and onLoadingComplete's mask refresh does not
			// run.
			if (m_callback != null)
			{
				ImageLoader.getInstance().displayImage(p_value, this, m_loaderOptions.build(), this);
			}
			else
			{
				ImageLoader.getInstance().displayImage(p_value, this, m_loaderOptions.build());
			}
		}

		if (p_value != null && p_value.contains("dummy_empty_none"))
		{
			setVisibility(View.GONE);
		}
	}

	public IImageScaleProcessor getScaleProcessor()
	{
		return m_scaleProcessor;
	}

	public void setScaleProcessor(IImageScaleProcessor p_processor)
	{
		if (p_processor != m_scaleProcessor)
		{
			m_scaleProcessor = p_processor;

			// MATRIX makes ImageView draw with its image matrix; the processor then runs on each
			// frame change.
			setScaleType(ScaleType.MATRIX);
		}
	}

	@Override
	protected boolean setFrame(int p_left, int p_top, int p_right, int p_bottom)
	{
		// m_frame starts as all zeros, so a first frame of (0,0,0,0) counts as unchanged and
		// super.setFrame is skipped.
		Rect frame = m_frame;
		boolean changed = p_left  != frame.left
					||	p_top    != frame.top
					||	p_right  != frame.right
					||	p_bottom != frame.bottom;

		if (changed)
		{
			super.setFrame(p_left, p_top, p_right, p_bottom);

			frame.left   = p_left;
			frame.top    = p_top;
			frame.right  = p_right;
			frame.bottom = p_bottom;

			if (m_scaleProcessor != null)
			{
				m_scaleProcessor.process(this);
			}
		}

		return changed;
	}

	/**
	 * this is mirrored to UIGrid
	 * @param p_container
	 */
	public void addTo(ViewGroup p_container)
	{
		remove();

		p_container.addView(this);
	}

	public void invalidate()
	{
		// Dropping the cached composite forces onDraw to rebuild it from the current drawable and
		// mask.
		m_weakBitmap = null;

		super.invalidate();
	}

	/**
	 * this is mirrored to UIGrid
	 */
	public void remove()
	{
		if (getParent() != null)
		{
			((ViewGroup)getParent()).removeView(this);
		}
	}

	protected void init()
	{
		// Runs from every constructor; only the injection step is skipped in edit mode, the
		// objects below are always created.
		if (isInEditMode() == false)
		{
			// handles dependency injection
			BaseApplication app = (BaseApplication)getContext().getApplicationContext();
			app.setupDependencies(this);
		}

		m_frame = new Rect();
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		m_loaderOptions = new DisplayImageOptions.Builder();

		m_loaderOptions.resetViewBeforeLoading(true);
		m_loaderOptions.cacheInMemory(true);
		m_loaderOptions.cacheOnDisc(true);
	}

	@Override
	protected void onDraw(Canvas p_canvas)
	{
		if (	isInEditMode() == false
			&&	m_mask != null)
		{
			// An isolated layer over the view bounds; restoreToCount in finally balances it on
			// every path, including the early return and caught exceptions.
			int saveCount = p_canvas.saveLayer(
				0,
				0,
				getWidth(),
				getHeight(),
				null,
				Canvas.ALL_SAVE_FLAG);

			try
			{
				Bitmap bmp = null;
				Bitmap newBmp = null;

				if (m_weakBitmap != null)
				{
					bmp = m_weakBitmap.get();
				}

				if (	bmp == null
					||	bmp.isRecycled())
				{
					Drawable draw = getDrawable();

					if (draw != null)
					{
						// A zero width or height makes createBitmap throw, which the catch below
						// swallows, so nothing is drawn.
						if (bmp == null)
						{
							// This view-sized ARGB_8888 bitmap serves only as the source for the
							// scaled copy that the drawable is painted onto; its alpha channel
							// takes the mask.
							bmp = Bitmap.createBitmap(
								getWidth(),
								getHeight(),
								Bitmap.Config.ARGB_8888);
						}

						// The scaled copy is the mutable target; the drawable is painted on it,
						// then the mask is drawn over it with DST_IN.
						newBmp = Bitmap.createScaledBitmap(
							bmp,
							getWidth(),
							getHeight(),
							true);

						Canvas bCanvas = new Canvas(newBmp);

						draw.setBounds(
							0,
							0,
							getWidth(),
							getHeight());
						draw.draw(bCanvas);

						m_paint.reset();
						m_paint.setFilterBitmap(false);
						m_paint.setXfermode(k_xfermode);
						bCanvas.drawBitmap(
							m_mask.getBitmap(
								getContext(),
								getWidth(),
								getHeight()),
							0,
							0,
							m_paint);

						// The source bitmap is recycled once the masked copy is cached, and the
						// copy is what gets drawn.
						m_weakBitmap = new WeakReference<Bitmap>(newBmp);

						bmp.recycle();
						bmp = newBmp;
					}
				}

				// No cached bitmap and no drawable: nothing is drawn.
				if (bmp == null)
				{
					return;
				}

				// m_paint is shared with the masking step, so its DST_IN mode must be cleared
				// before drawing onto the view.
				m_paint.setXfermode(null);

				p_canvas.drawBitmap(
					bmp,
					0,
					0,
					m_paint);
			}
			catch (Exception p_err)
			{
				// try to free memory after a failed draw
				System.gc();
			}
			finally
			{
				p_canvas.restoreToCount(saveCount);
			}
		}
		else
		{
			super.onDraw(p_canvas);
		}
	}

	@Override
	protected void onMeasure(int p_widthMeasureSpec, int p_heightMeasureSpec)
	{
		super.onMeasure(p_widthMeasureSpec, p_heightMeasureSpec);

		float desiredAspect = 0.0f;
		boolean resizeHeight = false;
		boolean resizeWidth = false;
		int heightSize = 0;
		int heightSpecMode = MeasureSpec.getMode(p_heightMeasureSpec);
		int widthSize = 0;
		int widthSpecMode = MeasureSpec.getMode(p_widthMeasureSpec);

		// Intrinsic sizes below 1, such as the -1 a drawable without a size reports, become 1 so
		// the aspect ratio never divides by zero.
		if (	getDrawable() != null
			&&	m_adjustViewBounds)
		{
			widthSize = getDrawable().getIntrinsicWidth();
			heightSize = getDrawable().getIntrinsicHeight();

			widthSize = widthSize > 0 ? widthSize : 1;
			heightSize = heightSize > 0 ? heightSize : 1;

			resizeWidth = widthSpecMode != MeasureSpec.EXACTLY;
			resizeHeight = heightSpecMode != MeasureSpec.EXACTLY;
			desiredAspect = (float)widthSize / (float)heightSize;
		}

		// With both specs EXACTLY, super's measurement stands.
		if (resizeWidth || resizeHeight)
		{
			int pleft  = getPaddingLeft();
			int pright = getPaddingRight();
			int ptop = getPaddingTop();
			int pbottom = getPaddingBottom();

			widthSize = resolveAdjustedSize(widthSize + pleft + pright,
					m_maxWidth, p_widthMeasureSpec);
			heightSize = resolveAdjustedSize(heightSize + ptop + pbottom,
					m_maxHeight, p_heightMeasureSpec);

			if (desiredAspect != 0.0f)
			{
				float actualAspect = (float)(widthSize - pleft - pright) /
										(heightSize - ptop - pbottom);

				// Example, no padding and large max height: drawable 400x200 (aspect 2.0), width
				// EXACTLY 300, height AT_MOST 500. The size becomes 300x200, aspect 1.5. Width
				// cannot change, so newHeight = 300/2 = 150, which resolves to 150 and gives
				// 300x150.
				if (Math.abs(actualAspect - desiredAspect) > 0.0000001)
				{
					boolean done = false;

					if (resizeWidth)
					{
						int newWidth = (int)(desiredAspect * (heightSize - ptop - pbottom)) +
								pleft + pright;

						if (resizeHeight == false)
						{
							widthSize = resolveAdjustedSize(newWidth, m_maxWidth,
									p_widthMeasureSpec);
						}

						if (newWidth <= widthSize)
						{
							widthSize = newWidth;
							done = true;
						}
					}

					if (done == false
					&&	resizeHeight)
					{
						int newHeight = (int)((widthSize - pleft - pright) / desiredAspect) +
								ptop + pbottom;

						if (resizeWidth == false)
						{
							heightSize = resolveAdjustedSize(newHeight, m_maxHeight,
									p_heightMeasureSpec);
						}

						if (newHeight <= heightSize)
						{
							heightSize = newHeight;
						}
					}
				}
			}

			setMeasuredDimension(widthSize, heightSize);
		}
	}

	/**
	 * UNSPECIFIED gives min(desired, max); AT_MOST also caps by the spec size; EXACTLY returns the
	 * spec size. E.g. desired 200, max 1000, AT_MOST 150 gives 150.
	 */
	private int resolveAdjustedSize(int p_desired, int p_max, int p_measureSpec)
	{
		int result = p_desired;
		int specMode = MeasureSpec.getMode(p_measureSpec);
		int specSize = MeasureSpec.getSize(p_measureSpec);

	    switch (specMode)
	    {
	    	case MeasureSpec.UNSPECIFIED:
	    	{
	    		result = Math.min(p_desired, p_max);

	          	break;
	    	}

	    	case MeasureSpec.AT_MOST:
	    	{
	    		result = Math.min(
	    			Math.min(p_desired, specSize),
	    			p_max);

	          	break;
	    	}

	    	case MeasureSpec.EXACTLY:
	    	{
	    		result = specSize;

	          	break;
	    	}
	    }

	    return result;
	}

	@Override
	public void onLoadingStarted(String p_url, View p_view)
	{
		if (m_callback != null)
		{
			m_callback.onImageLoadStarted();
		}
	}

	@Override
	public void onLoadingFailed(String p_url, View p_view, FailReason p_failReason)
	{
		if (m_callback != null)
		{
			m_callback.onImageLoadFailed();
		}
	}

	@Override
	public void onLoadingComplete(String p_url, View p_view, Bitmap p_bitmap)
	{
		if (	m_mask != null)
		{
			// The new drawable must be masked again, so the cached composite is dropped.
			invalidate();
		}

		if (m_callback != null)
		{
			m_callback.onImageLoadSucceeded();
		}
	}

	@Override
	public void onLoadingCancelled(String p_url, View p_view)
	{
		if (m_callback != null)
		{
			// A cancelled load is reported as a failure.
			m_callback.onImageLoadFailed();
		}
	}
}
