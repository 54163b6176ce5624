/*
 * Renders one slide, and renderContent picks the path by the item's type. A STANDARD slide fills a
 * WebView with the item's HTML content, loads its medium image, and sets the credit and a numbered
 * title. It then calls updateColors, which applies the shared caption and background colours and a
 * night-mode text colour. Any other type empties the slide frame and places a rectangle display ad
 * there. updateColors reads the item stored by renderContent, so renderContent must run before any
 * direct call to updateColors.
 */
package com.calsato.post.slides;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsato.R;
import com.calsato.ads.AdUtil;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.post.slides.model.SlideItem;
import com.calsato.settings.SettingsListAdapter;
import com.calsato.settings.SettingsPageView;
import com.calsato.tools.ImageManager;
import com.calsato.tools.Util;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class SlideItemView extends FrameLayout {

    public static String TAG = SlideItemView.class.getCanonicalName();

    /**
     * Set by renderContent and read by updateColors when it reloads the content HTML.
     */
    SlideItem slideItem;

    public SlideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void renderContent(SlideItem slideItem) {
        this.slideItem = slideItem;
        if(slideItem.getType() == SlideItem.SlideType.STANDARD) {
            WebView slideWebView = (WebView) findViewById(R.id.slide_content);

            WebSettings settings = slideWebView.getSettings();

            // Scripts and DOM storage are switched on for the slide HTML that updateColors loads
            // into this WebView.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            slideWebView.setBackgroundColor(Util.getColor(SettingsPageView.globalBackgroundColor));

            ImageView image = (ImageView) findViewById(R.id.slide_image);

            // Loads the medium-size image URL into slide_image. Both callbacks are empty, so
            // neither success nor failure changes anything else in the slide.
            ImageManager.getInstance().loadImage(this.getContext(), slideItem.getImageMediumSrc(), image, new ResultCallback<Boolean>() {
                @Override
                public void onResponse(Boolean model) {

                }

                @Override
                public void onFailure(Boolean t) {

                }
            }, true);

            TextView caption = (TextView) findViewById(R.id.slide_caption);
            TextView indexText = (TextView) findViewById(R.id.slide_index_text);
            indexText.setTypeface(Util.applyFont(Util.getString(R.string.river_headline_font)));

            caption.setText(slideItem.getCredit());
            // Positions are zero-based, so absolutePosition 0 with the title "Harbor" shows "1.
            // Harbor".
            indexText.setText((slideItem.getAbsolutePosition() + 1) + ". " + slideItem.getTitle());
            // Runs last, so the content HTML is loaded with colours that match the current
            // settings.
            updateColors();
        } else {
            ((SlideItemView) (findViewById(R.id.slide_frame))).removeAllViews();
            // AD items get no slide views: the frame is emptied before the ad is inserted into it.
            insertAd((FrameLayout) findViewById(R.id.slide_frame));
        }
    }

    /**
     * Re-reads the global caption and background colours and reloads the content, so it can run
     * again after settings change without re-rendering the slide. It needs a STANDARD slide
     * already passed to renderContent.
     */
    public void updateColors() {
        TextView caption = (TextView) findViewById(R.id.slide_caption);
        ((TextView) findViewById(R.id.slide_index_text)).setTextColor(Util.getColor(SettingsPageView.globalCaptionsColor));
        caption.setTextColor(Util.getColor(SettingsPageView.globalCaptionsColor));
        WebView slideWebView = (WebView) findViewById(R.id.slide_content);
        slideWebView.setBackgroundColor(Util.getColor(SettingsPageView.globalBackgroundColor));

        // The Night Mode setting is compared with the string "true". In that case the content is
        // wrapped in a white font tag, and otherwise in a black one, then passed to loadData as
        // text/html in UTF-8.
        if (SettingsListAdapter.getSettingsValue("Night Mode").equals("true"))
            slideWebView.loadData("<font color='white'>" + slideItem.getContent() + "</font>", "text/html", "UTF-8");
        else
            slideWebView.loadData("<font color='black'>" + slideItem.getContent() + "</font>", "text/html", "UTF-8");
    }

    /**
     * Builds the ad unit path from the ad root, the route for "home" and the vertical location
     * string. It then creates a rectangle PublisherAdView in the given frame and requests it with
     * the vertical ad type and position strings. Both ad callbacks are empty.
     */
    public void insertAd(FrameLayout frameLayout) {
        String adPosition = Util.getString(R.string.river_ad_position);

        String ad_type_vertical = Util.getString(R.string.ad_type_vertical);

        String adRoot = AdUtil.getAdRoot() + AdUtil.obtainAdRoute("home") + Util.getString(R.string.ad_location_vertical);

        PublisherAdView adView = AdUtil.insertStaticAd(new PublisherAdView(frameLayout.getContext()), frameLayout, AdUtil.DisplayAdSize.RECTANGLE, 2, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean model) {
            }

            @Override
            public void onFailure(Boolean t) {
            }
        });

        AdUtil.loadAd(adView, adRoot, ad_type_vertical, adPosition, null, null);

    }

    /**
     * Only defers to FrameLayout; a slide does nothing extra when its window visibility changes.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

    }
}
