/*
 * Holds the comments screen's paged list, with a title header above the entries. The fragment
 * reaches the list through getList to set adapters and the load-more state.
 */
package com.ixnovan.app.ui.post.comments;

import android.content.Context;
import android.widget.TextView;

import com.ixnovan.app.R;
import com.ixnovan.app.ui.common.UIPagedVList;
import com.jalsator.widget.UIComponent;

public class UIComments extends UIComponent
{
    protected UIPagedVList      m_uiList;
    protected TextView          m_uiTitleTxt;
    
    public UIComments(Context p_context)
    {
        super(p_context);
    }

    public void setCommentsAdapter(CommentListAdapter p_value)
    {
        m_uiList.setAdapter(p_value);
    }

    public UIPagedVList getList()
    {
        return m_uiList;
    }

    public void setTitle(String p_value)
    {
        m_uiTitleTxt.setText(p_value);
    }

    @Override
    protected void init()
    {
        super.init();

        setContentView(R.layout.post_comments);

        // The title view comes from a separately inflated header layout and is then added as the
        // list's header, so it scrolls with the comments.
        m_uiTitleTxt = (TextView)m_inflater.inflate(R.layout.post_comments_header, null, false).findViewById(R.id.titleTxt);
        m_uiList = (UIPagedVList)findViewById(R.id.list);
        m_uiList.addHeaderView(m_uiTitleTxt);
    }
}
