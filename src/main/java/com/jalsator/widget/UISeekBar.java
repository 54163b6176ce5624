/*
 * A SeekBar that draws a dot over the bar for each marker value, spaced in proportion to getMax;
 * setMarkers swaps the list and redraws.
 */
package com.jalsator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

public class UISeekBar extends SeekBar
{
	protected ArrayList<Integer>	m_markers;
	protected Paint					m_markerPaint;
	protected Drawable				m_uiThumb;

	public UISeekBar(Context p_context)
	{
		super(p_context);

		m_markers = new ArrayList<Integer>();

		init();
	}

	public UISeekBar(Context p_context, AttributeSet p_atts)
	{
		super(p_context, p_atts);

		m_markers = new ArrayList<Integer>();

		init();
	}

	public UISeekBar(Context p_context, AttributeSet p_atts, int p_defStyle)
	{
		super(p_context, p_atts, p_defStyle);

		m_markers = new ArrayList<Integer>();

		init();
	}

	public ArrayList<Integer> getMarkers()
	{
		return m_markers;
	}

	public void setMarkers(ArrayList<Integer> p_markers)
	{
		m_markers = p_markers;

		invalidate();
	}

	@Override
	public void setThumb(Drawable p_thumb)
	{
		super.setThumb(p_thumb);

		m_uiThumb = p_thumb;
	}

	protected void init()
	{
		// Replaces the list each constructor has just created, so every instance starts with an
		// empty one.
		m_markers = new ArrayList<Integer>();

		m_markerPaint = new Paint();
		m_markerPaint.setColor(0xFFFFFFFF);
	}

	@Override
    protected synchronized void onDraw(Canvas p_canvas)
    {
        super.onDraw(p_canvas);

        int w = getWidth();
        // Example: height 45 and width 600 give r = 3 and y = 22 - 1 = 21; with max 100 a marker
        // of 25 lands at x = 25 * 600 / 100 = 150. Integer math, full view width, padding not
        // subtracted.
        int r = getHeight() / 15;
        int y = (getHeight() / 2) - (r / 2);
        int maxVal = getMax();
        Paint paint = m_markerPaint;

        // draw a dot for each marker, positioned relative to the max value; none while the max is 0
        for (int marker : m_markers)
        {
        	if (maxVal > 0) p_canvas.drawCircle(marker * w / maxVal, y, r, paint);
        }
    }
}
