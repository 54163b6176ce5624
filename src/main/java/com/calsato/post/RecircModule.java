/*
 * Slide-up panel that recommends one more post: setRecircContent fills the headline, thumbnail,
 * authors and prime label, and tapping the headline opens that post and hides the panel. Each
 * attach to a window runs init, which wires the action text so tapping it collapses or expands the
 * panel. It chooses by comparing the current label with the hide and show strings. toggleCollapse
 * swaps that label, so the label doubles as the collapse state, while userCollapsed records only
 * choices made by tapping.
 */
package com.calsato.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsato.MainActivity;
import com.calsato.R;
import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.main.MainActivityBaseView;
import com.calsato.post.model.PostItem;
import com.calsato.settings.SettingsPageView;
import com.calsato.tools.ImageManager;
import com.calsato.tools.Util;

public class RecircModule extends LinearLayout {

    /**
     * Set only by the action-text click, not by direct toggleCollapse calls, so other code can
     * tell a user's collapse from a programmatic one.
     */
    boolean userCollapsed = false;

    public RecircModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        TextView recircAction = (TextView) findViewById(R.id.recirc_module_action_text);

        recircAction.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                // Text that matches neither label leaves the panel and flag unchanged.
                if (recircAction.getText()
                        .toString()
                        .equals(Util.getString(R.string.recirc_hide_label))) {
                    toggleCollapse(true);
                    userCollapsed = true;
                } else if (recircAction.getText()
                        .toString()
                        .equals(Util.getString(R.string.recirc_show_label))) {
                    toggleCollapse(false);
                    userCollapsed = false;
                }

            }
        });

    }

    public boolean isUserCollapsed() {
        return userCollapsed;
    }

    public void toggleCollapse(boolean isCollapsed) {
        TextView textView = (TextView) findViewById(R.id.recirc_module_action_text);
        FrameLayout header = (FrameLayout) findViewById(R.id.recirc_module_header_frame);
        if (isCollapsed) {
            // Moves the panel down by its height minus the header's height, leaving only the
            // header showing. For example, a 300 px panel with a 60 px header slides 240 px.
            animate().translationY(getHeight() - header.getHeight());
            textView.setText(R.string.recirc_show_label);
        } else {
            animate().translationY(0);
            textView.setText(R.string.recirc_hide_label);
        }
    }

    public void setRecircContent(PostItem post) {
        TextView recircPostHeadline = (TextView) findViewById(R.id.recirc_module_headline);
        TextView recircPostAuthor = (TextView) findViewById(R.id.recirc_module_authors);
        ImageView recircPostImage = (ImageView) findViewById(R.id.recirc_module_image);
        ImageView recircPostPrime = (ImageView) findViewById(R.id.recirc_prime_tag);

        // Check if module is Prime content
        if (PostItem.isPostPrime(post, null).get()) {
            // Reached when isPostPrime finds a match. It iterates the post's categories, so they
            // must be non-null. The label is only ever made visible here, never hidden.
            recircPostPrime.setVisibility(VISIBLE);
            recircPostPrime.setImageResource(R.mipmap.prime_label);
        }

        // Set headline font and click handling
        recircPostHeadline
                .setTypeface(Util.applyFont(Util.getString(R.string.post_item_headline_font)));
        recircPostHeadline.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                // The view's context is cast to MainActivity, so this module must live inside that
                // activity.
                MainActivity activity = (MainActivity) view.getContext();
                MainActivityBaseView baseView = activity.getMainActivityBaseView();
                AnalyticsManager.getInstance().track(new PageViewTrack("RECIRC RISER - Post"));

                // Check for Prime
                if (PostItem.isPostPrime(post).get()) {
                    // Prime posts go through PostListAdapter.initUserAuth rather than opening the
                    // dialog directly. In both branches the panel is hidden afterwards.
                    PostListAdapter.initUserAuth(post);
                } else {
                    baseView.spawnPostDialog("", post);
                }

                setVisibility(GONE);
            }
        });

        // A failure anywhere in this block, such as null authors, blanks the author line. A
        // headline or image already set stays.
        try {
            recircPostHeadline.setText(post.getTitle());

            ImageManager.getInstance()
                    .loadImage(getContext(), post.getImageThumbnail(), recircPostImage, null, false);

            recircPostAuthor.setTypeface(Util.applyFont(Util.getString(R.string.info_font)));

            // Authors are joined with " and " the same way as in PostQuickInfoBar, e.g. [A, B]
            // gives "A and B".
            for (int i = 0; i < post.getAuthors().size(); i++) {
                if (i > 0) {
                    recircPostAuthor.setText(
                            recircPostAuthor.getText() + " and " + post.getAuthors().get(i));
                } else {
                    recircPostAuthor.setText(post.getAuthors().get(i));
                }
            }

        } catch (Exception ex) {
            // Show safe default if cant pull author name
            recircPostAuthor.setText("");
        }
    }

    /**
     * Update post content colors
     */
    public void updateColors() {
        TextView recircPostHeadline = (TextView) findViewById(R.id.recirc_module_headline);
        // Only the background and headline are recolored; the author text keeps its color.
        setBackgroundColor(Util.getColor(SettingsPageView.globalBackgroundColor));
        recircPostHeadline.setTextColor(Util.getColor(SettingsPageView.globalTextColor));


    }

    /**
     * Initialize after attaching to window
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        init();
    }
}
