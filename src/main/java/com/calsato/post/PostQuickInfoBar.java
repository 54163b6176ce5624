/*
 * Flow layout that shows a post's date, view count and authors in child text views found by id,
 * styled from the shared static color settings in SettingsPageView. Attaching to a window runs
 * setNightMode, which sets the background and the text colors. The three setters then apply the
 * caption color, so whichever of these runs last decides the text color. Every method wraps its
 * work in a catch-all, so a missing child view or bad input leaves the bar partly filled rather
 * than throwing.
 */
package com.calsato.post;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calsato.R;
import com.calsato.settings.SettingsPageView;
import com.calsato.tools.Util;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

public class PostQuickInfoBar extends FlowLayout {

    /**
     * Constructor
     *
     * @param context The context
     * @param attrs   attrs
     */
    public PostQuickInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Init
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setNightMode();
    }

    /**
     * Set Post Date and Time
     *
     * @param date Post pubDate
     */
    public void setDate(String date) {
        try {
            TextView postDate = (TextView) findViewById(R.id.text_info_bar_date);
            postDate.setTextColor(getResources().getColor(SettingsPageView.globalCaptionsColor));

            try {
                // If formatting the pubDate throws, the inner catch hides the clock icon and
                // blanks the date, while the caption color set above stays.
                String dateString = Util.getBIDateStamp(date);
                postDate.setText(dateString);
                postDate.setTypeface(Util.applyFont(Util.getString(R.string.info_font)));
            } catch (Exception ex) {
                // Hide clock icon if we don't have date info
                findViewById(R.id.image_river_cell_clock).setVisibility(View.GONE);
                postDate.setText("");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Set Post page view count
     *
     * @param count Number of views for post
     */
    public void setViewCount(int count) {
        try {
            TextView recircPostViewCount = (TextView) findViewById(R.id.text_info_bar_count);
            recircPostViewCount
                    .setTextColor(getResources().getColor(SettingsPageView.globalCaptionsColor));
            // The int is first turned into its plain decimal text, e.g. 12345 becomes "12345",
            // before the comma helper runs.
            recircPostViewCount.setText(Util.addCommasToNumericString(count + ""));
            recircPostViewCount.setTypeface(Util.applyFont(Util.getString(R.string.info_font)));

            // A zero count hides both the flame icon and the number. This method never sets them
            // visible again, so a bar once hidden stays hidden.
            if (count == 0) {
                findViewById(R.id.image_info_bar_flame).setVisibility(View.GONE);
                findViewById(R.id.text_info_bar_count).setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Set list of Post authors
     *
     * @param authors list of authors
     */
    public void setAuthors(ArrayList<String> authors) {
        try {
            TextView postAuthors = (TextView) findViewById(R.id.text_info_bar_authors);
            postAuthors
                    .setTextColor(getResources().getColor(SettingsPageView.globalCaptionsColor));
            postAuthors.setTypeface(Util.applyFont(Util.getString(R.string.info_font)));

            // Names are joined with " and ", e.g. [A, B, C] gives "A and B and C". An empty list
            // leaves the previous text unchanged, and a null list throws only after the color and
            // font are set.
            for (int i = 0; i < authors.size(); i++) {
                if (i > 0) {
                    postAuthors.setText(
                            postAuthors.getText() + " and " + authors.get(i));
                } else {
                    postAuthors.setText(authors.get(i));
                }
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Set the background color for info bar style hooks
     */
    public void setNightMode() {
        try {
            // The background color is resolved through getResources().getColor, while the texts
            // use Util.getColor. A missing view stops the remaining steps and is only logged.
            setBackgroundColor(getResources().getColor(SettingsPageView.globalBackgroundColor));
            TextView authors = (TextView) findViewById(R.id.text_info_bar_authors);
            TextView date = (TextView) findViewById(R.id.text_info_bar_date);
            TextView count = (TextView) findViewById(R.id.text_info_bar_count);
            authors.setTextColor(Util.getColor(SettingsPageView.globalTextColor));
            date.setTextColor(Util.getColor(SettingsPageView.globalTextColor));
            count.setTextColor(Util.getColor(SettingsPageView.globalTextColor));
        } catch (Exception ex) {
            Log.e("TAG", ex.toString());
        }
    }

}
