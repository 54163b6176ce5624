/*
 * A custom support Toolbar that switches its header and its icon groups to match the current
 * screen. setToolbarIconSet chooses which option group shows, positions the header, and attaches
 * click listeners. Those listeners call back into the MainActivityBaseView taken from the
 * application's global activity. Much of the state it reads is static and shared with other
 * screens: the saved-articles list, the last landing-page title and the Night Mode setting. The
 * header text also works as state, because the POST back handler and the saved-article button
 * compare it to "SAVED ARTICLES" to decide where to return; sharePost and shareSavedArticles build
 * plain-text share intents.
 */
package com.calsato.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsato.CalsatoApplication;
import com.calsato.MainActivity;
import com.calsato.R;
import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.components.AwareDialog;
import com.calsato.components.middlewear.Callback;
import com.calsato.components.ux.SpecialEventsView;
import com.calsato.landingpage.LandingPageCarouselView;
import com.calsato.main.MainActivityBaseView;
import com.calsato.post.model.PostItem;
import com.calsato.savedarticles.SavedArticlesLayout;
import com.calsato.settings.SettingsListAdapter;
import com.calsato.tools.Util;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MainToolBar extends Toolbar {
    public static final String TAG = MainToolBar.class.getCanonicalName();

    /**
     * These are the screen modes accepted by setToolbarIconSet. NONE has no case there and falls
     * to default, which leaves the toolbar exactly as the previous call set it.
     */
    public enum ToolbarIconSet {
        POST,
        SEARCH,
        LANDING_PAGES,
        SAVED_ARTICLES,
        SETTINGS,
        BROWSER,
        NONE,
        SPECIAL
    }




    /**
     * This is the post sent by the POST share button. It is read when the button is tapped, not
     * when the icon set is applied, so it may be set before or after setToolbarIconSet; if it is
     * null, sharePost sends an empty subject and link.
     */
    PostItem associatedPostItem = null;
    private ToolbarIconSet toolbarIconSet = ToolbarIconSet.NONE;

    public MainToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the name in upper case and chooses between the image header and the text header group.
     * For example, "Home Page" becomes "HOME PAGE", whose lower-case form contains "home", so the
     * image shows and the text group is hidden. "Sports" shows "SPORTS" in the visible text group
     * instead.
     */
    public void setToolbarText(String verticalName) {
        verticalName = verticalName.toUpperCase();
        ((TextView) findViewById(R.id.toolbar_vertical_text)).setText(verticalName);

        if (verticalName.toLowerCase().contains("home")) {

            // set header visible
            View imageHeader = findViewById(R.id.image_toolbar_header);
            imageHeader.setVisibility(View.VISIBLE);

            // set header not visible
            View headerGroup = findViewById(R.id.toolbar_header_group);
            headerGroup.setVisibility(View.GONE);

        } else {

            // make sure the text view is showing
            View headerGroup = findViewById(R.id.toolbar_header_group);
            headerGroup.setVisibility(View.VISIBLE);

            // make sure the home header is not showing
            View imageHeader = findViewById(R.id.image_toolbar_header);
            imageHeader.setVisibility(View.GONE);

        }
    }

    /**
     * Returns whatever the vertical text view currently holds, including titles written by
     * setToolbarIconSet from string resources, which are not upper-cased here.
     */
    public String getToolbarText() {
        return ((TextView) findViewById(R.id.toolbar_vertical_text)).getText().toString();

    }

    public void setAssociatedPostItem(PostItem postItem) {
        this.associatedPostItem = postItem;
    }

    /**
     * Reconfigures the toolbar for one screen. Each case other than NONE shows at most one of the
     * four option groups and hides the others, then sets up the drawer icon. A case that sets no
     * listener on the drawer icon frame, such as SETTINGS or BROWSER, keeps the frame listener
     * left by the previous call.
     */
    public void setToolbarIconSet(ToolbarIconSet iconSet) {

        // cache latest iconSet
        this.toolbarIconSet = iconSet;
        ImageView drawerIcon = (ImageView) findViewById(R.id.drawer_icon);
        // Only POST gives the icon a listener of its own; every other set leaves its taps to the
        // frame.
        drawerIcon.setOnClickListener(null);
        drawerIcon.setClickable(false);
        final FrameLayout drawerIconFrame = (FrameLayout) findViewById(R.id.drawer_icon_frame) ;

        final FrameLayout landingPageOptionViews = (FrameLayout) findViewById(R.id.toolbar_landing_page_icons);
        final FrameLayout postDetailOptionViews = (FrameLayout) findViewById(R.id.toolbar_post_icons);
        FrameLayout favoritesOptionViews = (FrameLayout) findViewById(R.id.toolbar_favorites_icons);
        FrameLayout searchOptionViews = (FrameLayout) findViewById(R.id.toolbar_search_icons);

        // The base view is looked up once per call and captured by the listeners below, so they
        // act on the activity that was current when this icon set was applied.
        final MainActivityBaseView baseView = CalsatoApplication.getGlobalActivity().getMainActivityBaseView();


        switch (iconSet) {
            case LANDING_PAGES:

                // show only landing page icons
                landingPageOptionViews.setVisibility(View.VISIBLE);
                postDetailOptionViews.setVisibility(View.GONE);
                favoritesOptionViews.setVisibility(View.GONE);
                searchOptionViews.setVisibility(View.GONE);

                final LinearLayout toolbarHeaderGroup = (LinearLayout) findViewById(R.id.toolbar_header_group);
                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_separator_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_brand_icon).setVisibility(View.VISIBLE);

                // This matches centerToolbarHeaderGroup(true): the header group is centered with
                // no left margin.
                FrameLayout.LayoutParams headerFrameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                headerFrameParams.gravity = Gravity.CENTER;
                headerFrameParams.leftMargin = 0;
                toolbarHeaderGroup.setLayoutParams(headerFrameParams);

                drawerIcon.setVisibility(View.VISIBLE);
                drawerIcon.setImageResource(R.drawable.drawer);
                // Any tap in the frame toggles the navigation drawer, opening it when closed and
                // closing it when open.
                drawerIconFrame.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (baseView.isDrawerOpen()) {
                            baseView.toggleNavigationDrawer(false);
                        } else {
                            baseView.toggleNavigationDrawer(true);
                        }

                    }
                });

                final ImageView nightModeIcon = (ImageView) landingPageOptionViews.findViewById(R.id.nightmode_icon);
                ImageView livePlayerOption = (ImageView) landingPageOptionViews.findViewById(R.id.video_vertical_icon);
                // The icon reflects the stored Night Mode setting at the time the set is applied;
                // any stored value other than "true" shows the off icon.
                if (SettingsListAdapter.getSettingsValue("Night Mode").equals("true")){
                    nightModeIcon.setImageResource(R.drawable.nightmode_on);
                } else {
                    nightModeIcon.setImageResource(R.drawable.nightmode_off);
                }

                // Opens the special-events page titled VIDEOS, passing the tag list under TAGS and
                // the vertical list under SOURCE_VERTICALS in the bundle.
                livePlayerOption.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();

                        ArrayList<String> sourceTags = new ArrayList<>();
                        sourceTags.add("video");

                        ArrayList<String> sourceVerticals = new ArrayList<>();
                        sourceVerticals.add("home");
                        sourceVerticals.add("latest");
                        sourceVerticals.add("thewire");
                        sourceVerticals.add("sai");
                        sourceVerticals.add("media");
                        sourceVerticals.add("thelife");
                        sourceVerticals.add("market");
                        sourceVerticals.add("sports");
                        sourceVerticals.add("science");

                        bundle.putStringArrayList("TAGS", sourceTags);
                        bundle.putStringArrayList("SOURCE_VERTICALS", sourceVerticals);
                        baseView.gotoSpecialEventsPage(bundle, "VIDEOS", false);


                    }
                });
                landingPageOptionViews.findViewById(R.id.nightmode_icon).setVisibility(View.VISIBLE);
                landingPageOptionViews.findViewById(R.id.search_icon).setVisibility(View.VISIBLE);
                // Tracks the toggle as a page view first. It then flips the stored setting,
                // recolors the app and swaps the icon, and finally notifies the settings callback
                // with the key "Night Mode".
                landingPageOptionViews.findViewById(R.id.nightmode_icon).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsManager.getInstance().track(new PageViewTrack("NIGHT_MODE_MENU_TOGGLE"));

                        if (SettingsListAdapter.getSettingsValue("Night Mode").equals("true")){
                            SettingsListAdapter.saveSettingsValue("Night Mode", "false");
                            Util.toast("Turning off nightmode");
                            SettingsListAdapter.updateColors(false);
                            nightModeIcon.setImageResource(R.drawable.nightmode_off);
                        } else {
                            Util.toast("Turning on nightmode");
                            SettingsListAdapter.saveSettingsValue("Night Mode", "true");
                            SettingsListAdapter.updateColors(true);
                            nightModeIcon.setImageResource(R.drawable.nightmode_on);
                        }
                        SettingsListAdapter.settingsCallback.onExecute("Night Mode");
                    }
                });
                landingPageOptionViews.findViewById(R.id.search_icon).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseView.toggleSearchView(true);
                    }
                });
                TextView text = (TextView) findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_vertical_text);
                // The header shows the carousel's static last vertical title in upper case, so
                // that value has to be non-null whenever this set is applied.
                text.setText(LandingPageCarouselView.lastVerticalTitle.toUpperCase());

                break;
            case SEARCH:
                landingPageOptionViews.setVisibility(View.GONE);
                postDetailOptionViews.setVisibility(View.GONE);
                favoritesOptionViews.setVisibility(View.GONE);
                searchOptionViews.setVisibility(View.VISIBLE);
                // Search uses a centered header with no brand or separator icon and its own title
                // string, and the image header is hidden.
                centerToolbarHeaderGroup(true);

                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_brand_icon).setVisibility(View.GONE);
                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_separator_icon).setVisibility(View.GONE);

                findViewById(R.id.image_toolbar_header).setVisibility(View.GONE);
                findViewById(R.id.toolbar_header_group).setVisibility(View.VISIBLE);
                TextView textSearch= (TextView) findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_vertical_text);
                textSearch.setText(R.string.search_toolbar_string);
                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_vertical_text).setVisibility(View.VISIBLE);

                // Closing search first hides the search view, then calls gotoLandingPage on the
                // base view.
                searchOptionViews.findViewById(R.id.search_close_option).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        baseView.toggleSearchView(false);
                        baseView.gotoLandingPage(0, null);
                    }
                });

                // The drawer icon is hidden and made inert. INVISIBLE keeps the space it takes,
                // and the frame's listener is removed.
                drawerIcon.setVisibility(View.INVISIBLE);
                drawerIcon.setImageResource(R.drawable.drawer);
                drawerIconFrame.setOnClickListener(null);

                break;
            case POST:

                // show only post detail icons
                landingPageOptionViews.setVisibility(View.GONE);
                postDetailOptionViews.setVisibility(View.VISIBLE);
                favoritesOptionViews.setVisibility(View.GONE);
                searchOptionViews.setVisibility(View.GONE);

                // The settings button opens the settings view. The share button shares
                // associatedPostItem as it stands at tap time.
                postDetailOptionViews.findViewById(R.id.post_settings_option).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseView.launchSettingsView();
                    }
                });

                postDetailOptionViews.findViewById(R.id.post_share_option).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainToolBar.sharePost(associatedPostItem, view.getContext());
                    }
                });

                final LinearLayout toolbarHeaderGroupFinal = (LinearLayout) findViewById(R.id.toolbar_header_group);
                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_separator_icon).setVisibility(View.GONE);
                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_brand_icon).setVisibility(View.GONE);

                // In the post view the header is left-aligned and placed 40 dp from the left edge
                // instead of centered.
                centerToolbarHeaderGroup(false);

                drawerIcon.setVisibility(View.VISIBLE);
                drawerIcon.setImageResource(R.drawable.previous_item);
                // Here the arrow itself is clickable, so a tap on it posts an AsyncDismissMessage
                // on the default EventBus and does not reach the frame listener. Taps elsewhere in
                // the frame go to that listener.
                drawerIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new AwareDialog.AsyncDismissMessage());
                    }
                });


                // If the header reads "SAVED ARTICLES", as the SAVED_ARTICLES case writes it, this
                // reopens the saved-articles screen and dismisses the post; otherwise it hands off
                // to the base view's back handling. The tapped view's context has to be a
                // MainActivity or the cast throws.
                drawerIconFrame.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // if favorites is open -> go back to favorites
                        String headerTitleText = ((TextView)toolbarHeaderGroupFinal.findViewById(R.id.toolbar_vertical_text)).getText().toString();
                        if (headerTitleText.equals("SAVED ARTICLES")) {
                            MainActivity activity = (MainActivity)view.getContext();
                            MainActivityBaseView baseView = activity.getMainActivityBaseView();
                            baseView.toggleSavedArticlesScreen(true);
                            EventBus.getDefault().post(new AwareDialog.AsyncDismissMessage());
                        } else {
                            // go home
                            MainActivity activity = (MainActivity)view.getContext();
                            MainActivityBaseView baseView = activity.getMainActivityBaseView();
                            baseView.onBackPressed();
                        }

                    }
                });
                break;
            case SAVED_ARTICLES:

                // if there are any saved articles -> enable them
                landingPageOptionViews.setVisibility(View.GONE);
                postDetailOptionViews.setVisibility(View.GONE);
                favoritesOptionViews.setVisibility(View.VISIBLE);
                searchOptionViews.setVisibility(View.GONE);

                drawerIcon.setVisibility(View.VISIBLE);
                drawerIcon.setImageResource(R.drawable.drawer);
                drawerIconFrame.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (baseView.isDrawerOpen()) {
                            baseView.toggleNavigationDrawer(false);
                        } else {
                            baseView.toggleNavigationDrawer(true);
                        }

                    }
                });
                favoritesOptionViews.findViewById(R.id.share_saved_articles_option).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.toast("Attempting to share saved articles ... ");
                        MainToolBar.shareSavedArticles(view.getContext());
                    }
                });

                // The favorites group was made visible above and is narrowed here by list size.
                // With no saved articles it becomes INVISIBLE, which hides the share button but
                // keeps its space.
                if (SavedArticlesLayout.favoritesList.size() > 0) {
                    favoritesOptionViews.setVisibility(View.VISIBLE);
                } else {
                    favoritesOptionViews.setVisibility(View.INVISIBLE);
                }

                centerToolbarHeaderGroup(true);
                findViewById(R.id.toolbar_header_group).setVisibility(View.VISIBLE);
                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_vertical_text).setVisibility(View.VISIBLE);
                findViewById(R.id.image_toolbar_header).setVisibility(View.GONE);
                TextView textSavedArticles = (TextView) findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_vertical_text);
                // The POST frame listener and setSavedArticlesButton compare against this exact
                // text to tell that the post was opened from saved articles.
                textSavedArticles.setText("SAVED ARTICLES");
                break;
            case SETTINGS:
                postDetailOptionViews.setVisibility(View.GONE);
                landingPageOptionViews.setVisibility(View.GONE);
                favoritesOptionViews.setVisibility(View.GONE);
                searchOptionViews.setVisibility(View.GONE);


                // The text header is shown without brand or separator icons. Its position is left
                // where the previous icon set placed it, because this case does not call
                // centerToolbarHeaderGroup.
                findViewById(R.id.toolbar_header_group).setVisibility(View.VISIBLE);
                TextView textSettings= (TextView) findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_vertical_text);
                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_separator_icon).setVisibility(View.GONE);
                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_brand_icon).setVisibility(View.GONE);
                textSettings.setText(R.string.settings_toolbar_string);


                drawerIcon.setVisibility(View.VISIBLE);
                drawerIcon.setImageResource(R.drawable.previous_item);

                break;

            case SPECIAL:
                postDetailOptionViews.setVisibility(View.GONE);
                landingPageOptionViews.setVisibility(View.GONE);
                favoritesOptionViews.setVisibility(View.GONE);
                searchOptionViews.setVisibility(View.GONE);


                findViewById(R.id.toolbar_header_group).setVisibility(View.VISIBLE);
                TextView textSpecial= (TextView) findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_vertical_text);
                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_separator_icon).setVisibility(View.GONE);
                findViewById(R.id.toolbar_header_group).findViewById(R.id.toolbar_brand_icon).setVisibility(View.GONE);
                textSpecial.setText(R.string.settings_toolbar_string);


                drawerIcon.setVisibility(View.VISIBLE);
                drawerIcon.setImageResource(R.drawable.previous_item);
                // A tap in the frame closes the special-events dialog through its static dismiss
                // method.
                drawerIconFrame.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        SpecialEventsView.dismissSpecialEventsDialog();
                    }
                });

                break;
            case BROWSER:

                // show main browser page icons
                landingPageOptionViews.setVisibility(View.VISIBLE);
                postDetailOptionViews.setVisibility(View.GONE);
                favoritesOptionViews.setVisibility(View.GONE);
                searchOptionViews.setVisibility(View.GONE);
                // Browser mode reuses the landing-page group but hides its search icon. The night
                // mode and video icons keep whatever visibility and listeners a LANDING_PAGES call
                // last gave them.
                landingPageOptionViews.findViewById(R.id.search_icon).setVisibility(View.GONE);

                drawerIcon.setVisibility(View.GONE);
                // Because "HOME" contains "home", setToolbarText shows the image header and hides
                // the text group.
                setToolbarText("home");
                break;
            default: break;
        }
    }

    /**
     * Binds the post screen's save button to one post. The icon shows the saved state when it is
     * bound, and each tap rechecks SavedArticlesLayout.favoritesList and toggles that state.
     * Membership uses List.contains, so it depends on PostItem's equals. Any exception during
     * binding is logged, and the button keeps its earlier image and listener.
     */
    public void setSavedArticlesButton(final PostItem postItem) {
        try {
            FrameLayout postDetailOptionViews = (FrameLayout) findViewById(R.id.toolbar_post_icons);
            postDetailOptionViews.findViewById(R.id.post_settings_option);
            final ImageView savedArticlesOption = (ImageView) postDetailOptionViews.findViewById(R.id.save_article_option);
            if (SavedArticlesLayout.favoritesList.contains(postItem)) {
                savedArticlesOption.setImageResource(R.drawable.favorite_selected);
            } else {
                savedArticlesOption.setImageResource(R.drawable.favorite);
            }
            savedArticlesOption.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SavedArticlesLayout.favoritesList.contains(postItem)) {
                        // Remove It
                        final MainActivityBaseView baseView = CalsatoApplication.getGlobalActivity().getMainActivityBaseView();

                        // When removal completes, the saved-articles list is refreshed, but only
                        // if that layout is currently found in the base view.
                        SavedArticlesLayout.removeFavoritesItem(postItem, new Callback<String>() {
                            @Override
                            public void onExecute(String result) {

                                SavedArticlesLayout savedArticlesLayout = (SavedArticlesLayout) baseView.findViewById(R.id.saved_articles_frame);
                                if (savedArticlesLayout != null) {
                                    savedArticlesLayout.refresh();
                                }

                            }
                        });

                        savedArticlesOption.setImageResource(R.drawable.favorite);


                        TextView textbox = (TextView) findViewById(R.id.toolbar_vertical_text);
                        String headerTitleText = textbox.getText().toString();
                        // When the header shows the saved-articles title, an AsyncDismissMessage
                        // is posted so the open post is dismissed after removal.
                        if (headerTitleText.equals("SAVED ARTICLES")) {
                            // reload back to savedArticles Screen

                        EventBus.getDefault().post(new AwareDialog.AsyncDismissMessage());
                       }
                    } else {
                        // Save It
                        SavedArticlesLayout.saveFavoritesItem(postItem, null);
                        // Saving passes no completion callback, and the icon switches to selected
                        // right away.
                        savedArticlesOption.setImageResource(R.drawable.favorite_selected);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Saved article error");
        }

    }

    /**
     * Places the header group inside its FrameLayout. When centered, it is centered with no
     * margin; otherwise it is left-aligned, vertically centered and 40 dp from the left, converted
     * to pixels by Util.dpToPx. Each call replaces the earlier layout params with new ones.
     */
    private void centerToolbarHeaderGroup(boolean centered) {
        FrameLayout.LayoutParams headerFrameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final LinearLayout toolbarHeaderGroup = (LinearLayout) findViewById(R.id.toolbar_header_group);
        if (centered) {
            headerFrameParams.gravity = Gravity.CENTER;
            headerFrameParams.leftMargin = 0;
        } else {
            headerFrameParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            headerFrameParams.leftMargin = Util.dpToPx(40);
        }
        toolbarHeaderGroup.setLayoutParams(headerFrameParams);
    }

    /**
     * Builds a text/plain ACTION_SEND intent and shows the system chooser. The subject is the post
     * title prefixed with the app name, and the body is the title plus the rewritten link. For
     * example, title "T" and link L give the body "T\n\nL'", where L' is L after both
     * replacements. A null post gives an empty title and a body of only two newlines.
     */
    public static void sharePost(PostItem postItem, Context ctx){


        String appname = ctx.getString(R.string.app_name);
        String share_subject = "";
        String link_address = "";
        if(postItem == null){
            link_address = "";
        } else {
            share_subject = postItem.getTitle();
            link_address = postItem.getLink();
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String share_string =  share_subject;
        // turn API post links into public web links
        share_string += "\n\n" + link_address.replace("api.newsreader.example", "www.newsreader.example").replace("/posts/", "/");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appname + ": " + share_subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, share_string);
        shareIntent.setType("text/plain");
        ctx.startActivity(Intent.createChooser(shareIntent, appname + ": " + share_subject));
    }

    /**
     * Shares every saved article as a numbered list in one text body. For example, two saved posts
     * A and B give "1.) A title: A link\n\n2.) B title: B link\n\n". An empty list sends an empty
     * body.
     */
    public static void shareSavedArticles(Context ctx){
        String appname = ctx.getString(R.string.app_name);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appname + ": " + "Saved Articles");

        StringBuilder stringBuilder = new StringBuilder();
        int x = 0;
        // The counter is increased before appending, so numbering starts at 1 and follows the
        // order of the list.
        for (PostItem article : SavedArticlesLayout.favoritesList){
            x++;
            stringBuilder.append(x + ".) " + article.getTitle() + ": " + article.getLink() + "\n\n");
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
        shareIntent.setType("text/plain");
        ctx.startActivity(Intent.createChooser(shareIntent, appname + ":  Share Your Saved Articles - (Live Device Syncing Coming Soon)"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setNavigationIcon(null);

    }
}
