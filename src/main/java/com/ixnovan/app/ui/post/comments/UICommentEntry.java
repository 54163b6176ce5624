/*
 * Renders one comment: the author and formatted date as one styled line, the content as HTML with
 * tappable links, and any replies in a nested list. Replies get their own CommentListAdapter,
 * whose rows are again this class, so a reply tree of any depth is drawn by recursion.
 */
package com.ixnovan.app.ui.post.comments;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ixnovan.app.R;
import com.ixnovan.app.utils.PostFormatUtil;
import com.ixnovan.data.CommentEntry;
import com.jalsator.widget.UIComponent;
import com.jalsator.widget.UISimpleList;

public class UICommentEntry extends UIComponent
{
    protected TextView          m_uiPublishedTxt;
    protected TextView          m_uiContentTxt;
    protected UISimpleList      m_uiReplies;

    protected CommentEntry      m_data;

    public UICommentEntry(Context p_context)
    {
        super(p_context);
    }

    public CommentEntry getData()
    {
        return m_data;
    }
    public void setData(CommentEntry p_value)
    {
        m_data = p_value;

        // The author is bolded and the date greyed through HTML tags, which Html.fromHtml turns
        // into styled text.
        String publishTxt = "<b>" + p_value.author + "</b><font color='#818181'> " + PostFormatUtil.formatCommentPublishDate(p_value.date) + "</font>";

        m_uiPublishedTxt.setText(Html.fromHtml(publishTxt));
        m_uiContentTxt.setText(Html.fromHtml(PostFormatUtil.formatComment(p_value.content)));

        // Null and empty reply lists both hide the nested list with GONE, so it takes no space in
        // the row.
        if(p_value.replies != null && p_value.replies.size() > 0)
        {
            m_uiReplies.setAdapter(new CommentListAdapter(getContext(), p_value.replies));
            m_uiReplies.setVisibility(View.VISIBLE);
        }
        else
        {
            m_uiReplies.setVisibility(View.GONE);
        }
    }

    @Override
    protected void init()
    {
        super.init();

        setContentView(R.layout.post_comment_entry);

        m_uiContentTxt = (TextView)findViewById(R.id.contentTxt);
        // LinkMovementMethod makes the links in the HTML content respond to taps.
        m_uiContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        m_uiPublishedTxt = (TextView)findViewById(R.id.publishedTxt);
        m_uiReplies = (UISimpleList)findViewById(R.id.replies);
    }
}
