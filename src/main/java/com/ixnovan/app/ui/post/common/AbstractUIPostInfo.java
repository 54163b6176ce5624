/*
 * Shows a post's author, publish date, section colour and view count in a layout that each
 * subclass supplies. init inflates the layout returned by getContentLayoutID and caches its child
 * views, and setData writes into those cached views, so init must have run before setData is
 * called. The views group and its divider appear only when the count is positive. Colour, image
 * and text choices come from PostFormatUtil.
 */
package com.ixnovan.app.ui.post.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovan.app.R;
import com.ixnovan.app.utils.PostFormatUtil;
import com.ixnovan.data.Post;
import com.jalsator.utils.NumberFormatUtil;
import com.jalsator.widget.UIComponent;

public abstract class AbstractUIPostInfo extends UIComponent
{
	protected Post m_data;
	protected TextView m_uiAuthorTxt;
	protected View m_uiComments;
	protected TextView m_uiCommentCountTxt;
	protected View m_uiDiv1;
	protected View m_uiDiv2;
	protected TextView m_uiPublishedTxt;
	protected View m_uiSectionColor;
	protected View m_uiViews;
	protected ImageView m_uiViewsFlame;
	protected TextView m_uiViewsTxt;

	public AbstractUIPostInfo(Context p_context) { super(p_context); }
	public AbstractUIPostInfo(Context p_context, AttributeSet p_attrs) { super(p_context, p_attrs, 0); }
	public AbstractUIPostInfo(Context p_context, AttributeSet p_attrs, int p_defStyle) { super(p_context, p_attrs, p_defStyle); }

	public Post getData() { return m_data; }
	/**
	 * Keeps p_value as the current data and then fills the views, so p_value must not be null.
	 * Because the same component can be filled again, any view not touched in a branch keeps its
	 * state from the previous post.
	 */
	public void setData(Post p_value)
	{
		m_data = p_value;

		m_uiAuthorTxt.setText(PostFormatUtil.formatAuthors(p_value.authors));
		m_uiPublishedTxt.setText(PostFormatUtil.formatPostPublishDate(p_value.published));

		try
		{
			// The colour is stored without a leading '#', so it is prefixed before parsing. A null
			// or empty colour leaves the previous background in place. Text that Color.parseColor
			// rejects is caught and logged here, so setData still goes on to fill the remaining
			// views.
			if(p_value.branding.color != null && p_value.branding.color.length() > 0)
				m_uiSectionColor.setBackgroundColor(Color.parseColor("#" + p_value.branding.color));
		}
		catch(Exception ex)
		{
			Log.e("AbstractUIPostInfo", "Exception with setting section color");
		}

		// A positive count shows div1 and the views group. The count also picks the flame image
		// and the text colour, and is printed through NumberFormatUtil.addCommas. A count of zero
		// or less hides both views.
		if(p_value.views > 0)
		{
			m_uiDiv1.setVisibility(View.VISIBLE);
			m_uiViews.setVisibility(View.VISIBLE);
			m_uiViewsFlame.setImageResource(PostFormatUtil.getViewsFlameResourceID(p_value.views));
			m_uiViewsTxt.setText(NumberFormatUtil.addCommas(p_value.views));
			m_uiViewsTxt.setTextColor(PostFormatUtil.getViewsColor(p_value.views));
		}
		else
		{
			m_uiDiv1.setVisibility(View.GONE);
			m_uiViews.setVisibility(View.GONE);
		}

		if(p_value.comment_count > 0)
		{
			// Set correct div visibility
			if(p_value.views == 0)
				m_uiDiv1.setVisibility(View.VISIBLE);
			else m_uiDiv2.setVisibility(View.VISIBLE);

			m_uiComments.setVisibility(View.VISIBLE);
			m_uiCommentCountTxt.setText(NumberFormatUtil.addCommas(p_value.comment_count));

			// Hide comments
			m_uiDiv2.setVisibility(View.GONE);
			m_uiDiv2.setVisibility(View.GONE);
			m_uiComments.setVisibility(View.GONE);
		}
		else
		{
			// Hide from screen
			m_uiDiv2.setVisibility(View.GONE);
			m_uiComments.setVisibility(View.GONE);
		}
	}

	@Override
	protected void init()
	{
		super.init();

		setContentView(getContentLayoutID());

		m_uiAuthorTxt = (TextView)findViewById(R.id.authorTxt);
		m_uiComments = findViewById(R.id.comments);
		m_uiCommentCountTxt = (TextView)findViewById(R.id.commentCountTxt);
		m_uiDiv1 = findViewById(R.id.div1);
		m_uiDiv2 = findViewById(R.id.div2);
		m_uiPublishedTxt = (TextView)findViewById(R.id.publishedTxt);
		m_uiSectionColor = findViewById(R.id.sectionColor);
		m_uiViews = findViewById(R.id.views);
		m_uiViewsFlame = (ImageView)findViewById(R.id.viewsFlame);
		m_uiViewsTxt = (TextView)findViewById(R.id.viewsTxt);
	}

	/**
	 * Subclasses return the layout resource to inflate. It must contain every id looked up in init
	 * with a matching view type, or the casts in init or the calls in setData will fail.
	 */
	protected abstract int getContentLayoutID();
}
