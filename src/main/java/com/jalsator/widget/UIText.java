/*
 * Shrinks a TextView's font until its text fits the view's box, and can cut the last visible line
 * with "..." once the minimum size is reached. Size and text changes set mNeedsResize, and
 * onLayout then calls resizeText with the space inside the compound padding. The base size in
 * mTextSize is taken from setTextSize and put back by resetTextSize on each text change, so each
 * pass starts from full size and steps down one pixel at a time.
 */
package com.jalsator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixnovan.app.R;
import com.jalsator.text.FontRegistry;

public class UIText extends TextView {

	/**
	 * Set by size and text changes; onLayout resizes when it is set even if the bounds did not
	 * change.
	 */
	private boolean mNeedsResize = false;
	private boolean m_singleLine = false;
	/**
	 * 0 means no upper limit; resetTextSize sets it to the base size whenever that is positive.
	 */
	private float mMaxTextSize = 0;
	/**
	 * MIN_TEXT_SIZE (-1) turns shrinking off, so only the max cap and the ellipsis step apply.
	 */
	private float mMinTextSize = -1;
	/**
	 * Base size in pixels, read back from getTextSize so resetTextSize can reapply it with
	 * COMPLEX_UNIT_PX.
	 */
	private float mTextSize;
	private float mSpacingMult = 1.0f;
	private float mSpacingAdd = 0.0f;

	/**
	 * Resize the text size with specified width and height
	 * 
	 * @param width
	 * @param height
	 */
	public void resizeText(int width, int height) {

		CharSequence text = getText();

		// A zero base size means no size is known yet, so nothing is changed.
		if (text == null || text.length() == 0 || height <= 0 || width <= 0 || mTextSize == 0) {
			return;
		}

		TextPaint textPaint = this.getPaint();
		float oldTextSize = textPaint.getTextSize();

		float targetTextSize;

		if (mMaxTextSize > 0) {
			// Example: base 40, max 30 gives a start of 30.
			targetTextSize = Math.min(mTextSize, mMaxTextSize);
		} else {
			targetTextSize = mTextSize;
		}

		StaticLayout dims = getTextDims(text, textPaint, width, targetTextSize);

		// With min 20 and start 30, each pass lowers the size by 1 while the text overflows, so
		// the result is never below 20.
		if (mMinTextSize != MIN_TEXT_SIZE) {

			// First shrink down to the minimum acceptable size
			while (checkTextFit(dims, width, height) && (targetTextSize > mMinTextSize)) {

				// The max keeps a fractional start such as 20.5 from stepping past the minimum to
				// 19.5.
				targetTextSize = Math.max(targetTextSize - 1, mMinTextSize);
				dims = getTextDims(text, textPaint, width, targetTextSize);

			}

		}

		// The paint already holds targetTextSize from the last getTextDims call, so this layout is
		// measured at the final size.
		StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL,
				mSpacingMult, mSpacingAdd, false);

		// Only cuts text when shrinking is off or the minimum was reached and the text still
		// overflows.
		if (mAddEllipsis
				&& (mMinTextSize == MIN_TEXT_SIZE || mMinTextSize == targetTextSize)
				&& checkTextFit(layout, width, height)) {

			if (layout.getLineCount() > 0) {

				// The line at the bottom edge is only partly visible, so the line above it is the
				// last one kept.
				int lastLine = layout.getLineForVertical(height) - 1;

				if (m_singleLine) {
					lastLine = Math.min(lastLine, 0);
				}

				if (lastLine < 0) {
					// Not even one line fits, so the text is cleared.
					setText("");
				} else {

					int start = layout.getLineStart(lastLine);
					int end = layout.getLineEnd(lastLine);
					float lineWidth = layout.getLineWidth(lastLine);
					float ellipseWidth = textPaint.measureText(mEllipsis);

					// Drops one character from the end of the line each pass and remeasures it
					// until the line plus "..." fits the width.
					while (width < lineWidth + ellipseWidth && end > 0) {
						CharSequence sub = text.subSequence(start, --end + 1);
						lineWidth = textPaint.measureText(sub.toString());
					}

					// setText runs onTextChanged, which sets mNeedsResize and restores the base
					// size.
					setText(text.subSequence(0, end) + mEllipsis);

				}
			}

		}

		// Applied after any setText above, since onTextChanged resets the size back to the base.
		textPaint.setTextSize(targetTextSize);
		setLineSpacing(mSpacingAdd, mSpacingMult);

		if (mTextResizeListener != null) {
			mTextResizeListener.onTextResize(this, oldTextSize, targetTextSize);
		}

		// Reset force resize flag

		mNeedsResize = false;

	}

	/**
	 * Returns true when the text overflows; in single-line mode the laid-out lines are ignored and
	 * the whole current text is measured on one line at the paint's present size.
	 */
	private boolean checkTextFit(StaticLayout p_dims, int p_width, int p_height) {

		if (m_singleLine) {

			float widest = getPaint().measureText(getText().toString());

			return widest > p_width;

		} else {

			return (p_dims.getHeight() > p_height);

		}

	}

	/**
	 * Sets the shared paint's size as a side effect, which later steps in resizeText rely on.
	 */
	private StaticLayout getTextDims(CharSequence source, TextPaint paint, int width, float textSize) {

		paint.setTextSize(textSize);
		return new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL,
				mSpacingMult, mSpacingAdd, true);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed || mNeedsResize) {
			// Compound padding also covers any compound drawables, so the text is fitted to the
			// space left for it.
			int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom()
					- getCompoundPaddingTop();

			resizeText(widthLimit, heightLimit);
		}

		super.onLayout(changed, left, top, right, bottom);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			mNeedsResize = true;
		}
	}

	@Override
	protected void onTextChanged(final CharSequence p_text, final int p_start, final int p_before,
			final int p_after) {

		mNeedsResize = true;
		resetTextSize();

	}

	public void setAddEllipsis(boolean addEllipsis) {
		mAddEllipsis = addEllipsis;
	}

	public boolean getAddEllipsis() {
		return mAddEllipsis;
	}

	@Override
	public void setLineSpacing(float p_add, float p_multiplier) {

		// Only apply the spacing when it actually changes

		if (mSpacingAdd != p_add || mSpacingMult != p_multiplier) {

			super.setLineSpacing(p_add, p_multiplier);

			mSpacingAdd = p_add;
			mSpacingMult = p_multiplier;

		}

	}

	/**
	 * Set the upper text size limit the TextView will increase or decrease to
	 * fit within the bounds of the TextView.
	 * 
	 * @param maxTextSize
	 *            the text size upper limit
	 */
	public void setMaxTextSize(float maxTextSize) {
		if (maxTextSize != MIN_TEXT_SIZE) {
			mMaxTextSize = maxTextSize;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Returns the current max text size upper limit. 0 means no upper limit.
	 * 
	 * @return the max text size upper limit
	 */
	public float getMaxTextSize() {
		return mMaxTextSize;
	}

	/**
	 * Set the lower text size limit and invalidate the view
	 * 
	 * @param minTextSize
	 */
	public void setMinTextSize(float minTextSize) {
		if (minTextSize != MIN_TEXT_SIZE) {
			mMinTextSize = minTextSize;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Returns the current text size lower limit.
	 * 
	 * @return the current text size lower limit
	 */
	public float getMinTextSize() {
		return mMinTextSize;
	}

	/**
	 * If true, add ellipsis after the last line of text.
	 */
	private boolean mAddEllipsis = false;

	public interface OnTextResizeListener {

		public void onTextResize(TextView p_textView, float p_oldSize, float p_newSize);

	}

	private OnTextResizeListener mTextResizeListener;

	/**
	 * Set the resize listener
	 * 
	 * @param p_listener
	 */
	public void setOnResizeListener(OnTextResizeListener p_listener) {
		mTextResizeListener = p_listener;
	}

	private static final String mEllipsis = "...";
	public static final float MIN_TEXT_SIZE = -1;

	@Override
	public void setSingleLine() {

		this.setSingleLine(true);

	}

	@Override
	public void setSingleLine(boolean p_value) {

		super.setSingleLine(p_value);

		m_singleLine = p_value;

	}

	public boolean getSingleLine() {
		return m_singleLine;
	}

	@Override
	public void setTextSize(float size) {

		super.setTextSize(size);
		mTextSize = getTextSize();

	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		mTextSize = getTextSize();
	}

	/**
	 * Called on every text change so new text is fitted from full size rather than from the last
	 * shrunken size.
	 */
	public void resetTextSize() {

		if (mTextSize > 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			mMaxTextSize = mTextSize;
		}

	}

	public void resizeText() {

		// Uses plain padding, unlike onLayout, so compound drawables are not subtracted here.
		int heightLimit = getHeight() - getPaddingBottom() - getPaddingTop();
		int widthLimit = getWidth() - getPaddingLeft() - getPaddingRight();
		resizeText(widthLimit, heightLimit);

	}

	public UIText(Context p_context, AttributeSet p_attrs, int p_defStyle) {
		super(p_context, p_attrs, p_defStyle);

		TypedArray a = p_context.obtainStyledAttributes(p_attrs, R.styleable.UIText, p_defStyle, 0);

		// Taken before any other setup so it holds the size from XML or style.
		mTextSize = getTextSize();

		// Turns off TextView's own ellipsizing so only the trimming in resizeText shortens the
		// text.
		this.setEllipsize(null);

		this.setSingleLine(a.getBoolean(R.styleable.UIText_singleLine, false));
		this.setAddEllipsis(a.getBoolean(R.styleable.UIText_ellipsize, false));

		// An absent attribute yields MIN_TEXT_SIZE, which the setter ignores, leaving max at 0.
		this.setMaxTextSize(a.getDimension(R.styleable.UIText_textMaxSize, MIN_TEXT_SIZE));
		this.setMinTextSize(a.getDimension(R.styleable.UIText_textMinSize, MIN_TEXT_SIZE));

		this.setLineSpacing(
				a.getDimensionPixelSize(R.styleable.UIText_lineSpacingExtra, (int) mSpacingAdd),
				a.getFloat(R.styleable.UIText_lineSpacingMultiplier, mSpacingMult));

		this.setTypeFace(a.getString(R.styleable.UIText_fontFace));

	}

	public void setTypeFace(String p_value) {

		// Skipped in the layout editor preview; a null from FontRegistry leaves the current
		// typeface.
		if (!this.isInEditMode() && p_value != null) {

			Typeface tf = FontRegistry.get(p_value, getContext());
			if (tf != null) {
				this.setTypeface(tf);
			}

		}

	}

	public UIText(Context p_context) {
		this(p_context, null, 0);
	}

	public UIText(Context p_context, AttributeSet p_attrs) {
		this(p_context, p_attrs, 0);
	}

}
