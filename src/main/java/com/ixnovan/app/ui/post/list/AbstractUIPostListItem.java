/*
 * Base row view for a post. init inflates the layout the subclass names and looks up the image,
 * info and title views. setData binds a Post to whichever of the info and title views exist.
 * setImageURL loads an image unless the device is off Wi-Fi and the "DownloadImagesWifi" setting
 * is on.
 */
package com.ixnovan.app.ui.post.list;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.ixnovan.app.R;
import com.ixnovan.app.SettingsStorage;
import com.ixnovan.app.preferences.PreferencesManager;
import com.ixnovan.data.Post;
import com.jalsator.widget.UIComponent;
import com.jalsator.widget.UIImage;
import com.google.inject.Inject;

public abstract class AbstractUIPostListItem extends UIComponent {

    // injected dependencies
    @Inject
    protected PreferencesManager m_prefs;

    // display vars
    protected Post m_data;
    protected UIImage m_uiImage;
    protected UIPostInfo m_uiInfo;
    protected TextView m_uiTitleTxt;

    public AbstractUIPostListItem(Context context) {
        super(context);
    }

    public Post getData() {
        return m_data;
    }

    public void setData(Post data) {
        m_data = data;

        if(m_uiInfo != null) {
            m_uiInfo.setData(data);
        }

        // The title is read from data whenever the layout has a title view, so data must not be
        // null in that case.
        if(m_uiTitleTxt != null){
            m_uiTitleTxt.setText(data.title);
        }
    }

    @Override
    protected void init() {
        super.init();

        setContentView(getContentLayoutID());

        m_uiImage = (UIImage) findViewById(R.id.image);
        // The placeholder is set without a null check, so every subclass layout must contain a
        // UIImage with the id image.
        m_uiImage.placeholder(R.drawable.image_placeholder);

        m_uiInfo = (UIPostInfo) findViewById(R.id.info);

        m_uiTitleTxt = (TextView) findViewById(R.id.titleTxt);
    }

    protected abstract int getContentLayoutID();

    protected void setImageURL(String url) {
    	boolean shouldDownload = true;

    	ConnectivityManager cm = 
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    	// off wifi, skip images when the user limited downloads to wifi
    	if (mWifi == null || !mWifi.isConnected()) {
    		// Example: on mobile data with the setting true, shouldDownload becomes false and the
    		// image keeps its placeholder. On connected Wi-Fi the setting is never read.
    		SettingsStorage settings = new SettingsStorage(getContext().getApplicationContext());
    		if(settings.getSettingFromDB("DownloadImagesWifi"))
    			shouldDownload = false;
    	}
    	
    	if(shouldDownload)
    		m_uiImage.setURL(url);
	}
}
