package com.jalsator.widget.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Draws a bitmap of the given size, such as the mask a UIImage is cut to.
 */
public interface IBitmapFactory
{
	public Bitmap getBitmap(Context p_context, int p_width, int p_height);
}
