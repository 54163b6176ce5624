/*
 * Shows one slide as a list row: an image, a title and an HTML description rendered in a WebView.
 * init inflates the layout and configures the WebView once, and setData must come after it because
 * it writes into the views init looks up. setData picks the image size by screen type, wraps the
 * slide content in a font header page, rewrites it through embedFormatter and loads the result as
 * base64.
 */
package com.ixnovan.app.ui.post.slideshow;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixnovan.app.R;
import com.ixnovan.data.Slide;
import com.jalsator.app.ScreenType;
import com.jalsator.utils.AppUtil;
import com.jalsator.widget.UIComponent;
import com.jalsator.widget.UIImage;

import java.nio.charset.Charset;

public class UISlideListItem extends UIComponent
{
    protected UIImage m_uiImage;
    protected WebView m_uiDescriptionTxt;
    protected TextView m_uiTitleTxt;
    protected Slide m_data;


    public UISlideListItem(Context p_context)
    {
        super(p_context);
    }

    public Slide getData()
    {
        return m_data;
    }

    public void setData(Slide p_value)
    {
        m_data = p_value;

        // set the image
        if (AppUtil.getScreenType(getContext()) == ScreenType.PHONE) {
            if (p_value.image != null && p_value.image.medium != null)
                m_uiImage.setURL(p_value.image.medium.src);
        } else {
            if (p_value.image != null && p_value.image.large != null)
                m_uiImage.setURL(p_value.image.large.src);

        }

        String fontData = AppUtil.readFromAssetsFile("font_head.html");
        // Newlines and tabs are stripped before formatting; content must be non-null or replace
        // throws.
        String content = fontData + "<body>" + embedFormatter(p_value.content.replace("\n","").replace("\t","")) + "</body>";
        Log.i("Slide content: ",content);
        // Sent as base64: unencoded, the page would end at the first '#' and read '%' as an escape.
        m_uiDescriptionTxt.loadData(Base64.encodeToString(content.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING),"text/html; charset=UTF-8", "base64");
        m_uiTitleTxt.setText(p_value.title);
    }

    @Override
    protected void init()
    {
        super.init();
        setContentView(R.layout.post_entry_slideitem);

        // get references to UI

        m_uiImage = (UIImage)findViewById(R.id.image);
        m_uiImage.placeholder(R.drawable.image_placeholder);
        m_uiDescriptionTxt = (WebView)(findViewById(R.id.description));
        WebSettings webSettings = m_uiDescriptionTxt.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Together with the wide viewport, this lays the page out at its declared width and zooms
        // out so it fits the view.
        m_uiDescriptionTxt.getSettings().setLoadWithOverviewMode(true);
        m_uiDescriptionTxt.getSettings().setUseWideViewPort(true);

        // Returning false from shouldOverrideUrlLoading keeps link navigation inside this WebView
        // rather than handing the URL to another app.
        m_uiDescriptionTxt.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        m_uiTitleTxt = (TextView) findViewById(R.id.titleTxt);
    }

    // force a fixed height on instagram embeds
    String embedFormatter(String p_content) {

        // check for instagram
        if(p_content.contains("instagram.com")) {
            // For example height="auto" becomes height="750"; only the two spacings written below
            // are matched.
            int height = 750;
            String preheight = "height=";
            String postheight = "\"";
            p_content = p_content.replace("height=\"auto\"", preheight + "\"" + height + postheight);
            p_content = p_content.replace("height = \"auto\"", preheight + "\"" + height + postheight);
        }
        // make protocol-relative sources use https
        p_content = p_content.replace("src=\"//", "src=\"https://");
        p_content = p_content.replace("src = \"//", "src=\"https://");
        return p_content;
    }
}
