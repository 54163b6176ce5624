/*
 * Adapter for a section's post list. Row 0 uses the featured layout and the other rows use the
 * regular post layout. Rows whose index leaves 3 when divided by 10 are replaced by a newly
 * created banner ad container. Post rows reuse a recycled view of the same type, while ad
 * containers are built fresh each time and free their ad when detached from the window.
 */
package com.ixnovan.app.ui.post.list;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnovan.app.R;
import com.ixnovan.app.ads.utils.AdUtil;
import com.ixnovan.data.Post;
import com.jalsator.widget.ArrayListAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

public class PostListAdapter extends ArrayListAdapter<Post> {

    public static final int AD_RELOAD_RETRY_TIME = 3000;
    /**
     * Section id used to build the ad route; the load-more handler sets it again through
     * setSection.
     */
    public String section = "";

    public PostListAdapter(Context context, ArrayList<Post> data, String ad_section_id) {
        super(context, 0, data);
        section = ad_section_id;
    }

    public void setSection(String s){
        section = s;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rtn;
        Post data = m_items.get(position);

        // try to find featured article
        if (position == 0) {
            rtn = getFeaturedItem(data, convertView);
        }else{
            rtn = getItem(data, convertView);
        }


        // every tenth row starting at index 3 shows a banner ad instead
        if (position % 10 == 3) {

            FrameLayout container = new FrameLayout(parent.getContext());
            container.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.ad_background_grey));

            PublisherAdView ad = new PublisherAdView(parent.getContext());

            ad = AdUtil.insertStaticAd(ad, container, AdUtil.DisplayAdSize.BANNER, null);

            // The ad unit path is the ad root, then the route for this section, then "/Homepage".
            AdUtil.loadAd(ad, AdUtil.getAdRoot() + AdUtil.obtainAdRoute(section) + "/Homepage", "homepage", null, null);

            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                // Finds the ad by the ad_data id inside the detached container, then pauses and
                // destroys it so the ad is released along with the row.
                @Override
                public void onViewDetachedFromWindow(View view) {
                    ((PublisherAdView)view.findViewById(R.id.ad_data)).pause();
                    ((PublisherAdView)view.findViewById(R.id.ad_data)).destroy();
                }
            });

            rtn = container;
        }

        return rtn;
    }

    protected View getFeaturedItem(Post data, View convertView){
        UIPostListFeaturedItem rtn;

        // The recycled view is reused only when it is already a featured item; a regular row or an
        // ad container arriving at position 0 is replaced.
        if(convertView != null && convertView instanceof UIPostListFeaturedItem){
            rtn = (UIPostListFeaturedItem) convertView;
        }else{
            rtn = new UIPostListFeaturedItem(m_context);
        }

        rtn.setData(data);

        return rtn;
    }

    protected View getItem(Post data, View convertView){
        UIPostListItem rtn;
        if(convertView != null && convertView instanceof UIPostListItem){
            rtn = (UIPostListItem) convertView;
        }else{
            rtn = new UIPostListItem(m_context);
        }

        rtn.setData(data);
        return rtn;
    }

}
