/*
 * Resizes bitmaps with one scale factor on both axes, so the aspect ratio holds: fitting inside a
 * box, covering it, and a centre crop built on the covering scale.
 */
package com.jalsator.utils;

import android.graphics.Bitmap;

public class BitmapUtil
{
	/**
	 * Perform a center crop on the image
	 */
	public static Bitmap crop(Bitmap src, int width, int height)
	{
		Bitmap bmp = scaleTo(src, width, height);
		int x = 0;
		int y = 0;

		if (bmp.getWidth() > width)
		{
			x = (bmp.getWidth() / 2) - (width / 2);
		}

		if (bmp.getHeight() > height)
		{
			y = (bmp.getHeight() / 2) - (height / 2);
		}

		if ((x != 0) || (y != 0))
		{
			bmp = Bitmap.createBitmap(bmp, x, y, width, height);
		}

		return bmp;
	}

	public static Bitmap scaleWithin(Bitmap src, int width, int height)
	{
		float intrinsicW = (float) src.getWidth();
		float intrinsicH = (float) src.getHeight();

		float xscale = width / intrinsicW;
		float yscale = height / intrinsicH;
		float scale  = (xscale > yscale) ? yscale : xscale;

		return Bitmap.createScaledBitmap(
			src, 
			(int) Math.max(1, intrinsicW * scale),
			(int) Math.max(1, intrinsicH * scale),
			false
		);
	}

	/**
	 * Scale the image so that it covers the given size
	 */
	public static Bitmap scaleTo(Bitmap src, int width, int height)
	{
		float intrinsicW = (float) src.getWidth();
		float intrinsicH = (float) src.getHeight();

		float xscale = width / intrinsicW;
		float yscale = height / intrinsicH;
		// The larger factor makes both sides at least the target. A 200×100 bitmap scaled to 50×50
		// gives factors 0.25 and 0.5, and 0.5 yields 100×50, which crop then cuts at x=25.
		float scale  = (xscale < yscale) ? yscale : xscale;
		
		return Bitmap.createScaledBitmap(
			src, 
			(int) Math.max(1, intrinsicW * scale),
			(int) Math.max(1, intrinsicH * scale),
			false
		);
	}

}
