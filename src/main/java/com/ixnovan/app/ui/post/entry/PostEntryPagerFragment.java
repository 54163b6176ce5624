/*
 * Shows a swipeable pager of posts in an action-bar fragment and keeps the options menu in step
 * with whichever post is current. The post list and starting index come from the arguments set by
 * newInstance, or from the state written in onSaveInstanceState, and onCreateView builds the pager
 * and adapter from them once. m_index is the shared state: the page listener updates it, and the
 * save, share, browser, feedback and tracking helpers all read the post at that index. Menu items
 * are looked up only in onCreateOptionsMenu, so drawSaveState and setupShare return early until
 * that has run.
 */
package com.ixnovan.app.ui.post.entry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnovan.app.MainActivity;
import com.ixnovan.app.R;
import com.ixnovan.app.analytics.tracks.PageViewTrack;
import com.ixnovan.app.commands.OpenPostCommand;
import com.ixnovan.app.events.OpenPost;
import com.ixnovan.app.events.OpenSettings;
import com.ixnovan.app.preferences.FavoritesManager;
import com.ixnovan.app.ui.common.BaseActionBarFragment;
import com.ixnovan.data.Post;
import com.jalsator.analytics.TrackingManager;
import com.jalsator.commands.CommandEvent;
import com.jalsator.intents.EmailIntent;
import com.jalsator.intents.ShareIntent;
import com.jalsator.intents.URLIntent;
import com.jalsator.utils.AppUtil;
import com.jalsator.utils.ViewUtil;
import com.jalsator.widget.ShareActionProvider;
import com.jalsator.widget.UIViewPager;
import com.squareup.otto.Bus;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * PostEntryPagerFragment.java
 * A simple view pager container.
 */

public class PostEntryPagerFragment extends BaseActionBarFragment
{
    /**
     * Fields
     */

    protected int m_index;
    /**
     * Stored as Parcelable, but every reader casts elements to Post, so each element must be a
     * Post.
     */
    protected ArrayList<? extends Parcelable> m_posts;

    /**
     * The adapter and pager are created together in onCreateView; a non-null m_uiPager marks that
     * this setup has already happened.
     */
    protected PostEntryPagerAdapter m_postsAdapter;
    protected UIViewPager m_uiPager;

    /**
     * Factory
     */

    public static PostEntryPagerFragment newInstance(ArrayList<Post> p_posts)
    {
        // Defaults to the first page, index 0.
        return PostEntryPagerFragment.newInstance(p_posts, 0);
    }

    /**
     * The "index" and "posts" keys must match the ones onCreateView reads and onSaveInstanceState
     * writes.
     */
    public static PostEntryPagerFragment newInstance(ArrayList<Post> p_posts, int p_index)
    {
        PostEntryPagerFragment f    = new PostEntryPagerFragment();
        Bundle                 args = new Bundle();

        args.putInt("index", p_index);
        args.putParcelableArrayList("posts", p_posts);
        f.setArguments(args);

        return f;
    }

    /**
     * Methods
     */

    public void addPost(Post p_post)
    {
        // Places p_post right after the current page, moving it if a post with the same name is
        // already in the adapter. Example: items A,B,C,D with C current (index 2); adding B
        // removes it from 1, index drops to 1, and B goes in at 2, giving A,C,B,D with B shown.
        // Adding C does nothing, and a new E gives A,B,C,E,D.
        PostEntryPagerAdapter posts = (PostEntryPagerAdapter)m_uiPager.getAdapter();
        ArrayList<Post>       items = posts.getItems();
        int                   index = m_uiPager.getCurrentItem();

        // Matching is by name, and the scan stops at the first match.
        for (int i = 0; i < items.size(); ++i)
        {
            Post post = items.get(i);

            if (!post.name.equals(p_post.name)) continue;

            // already the current page
            if (i == index) return;

            posts.remove(i);

            // removing an earlier entry shifts the current one back
            if (i < index) --index;

            break;
        }

        // This runs whether or not a match was found; a new post is simply inserted.
        posts.add(index + 1, p_post);
        // The open-post command goes out before the pager moves to the new page.
        launchPost(index + 1, (ArrayList<Post>) m_posts);

        // sync 'pager to data
        m_uiPager.setCurrentItem(index + 1);
    }

    /**
     * Protected
     */
    protected void launchPost(int index, ArrayList<Post> posts) {
        // Needs the host activity to be a MainActivity; any other host makes this cast throw. The
        // event carries the given index together with m_posts.
        MainActivity activity = (MainActivity) this.getActivity();
        activity.getBus().post(new CommandEvent("openPost", new OpenPost(index, (ArrayList<Post>) m_posts)));
    }

    /**
     * Filled in onCreateOptionsMenu; the two image views are built in onCreateView and swapped in
     * as the save item's action view.
     */
    protected MenuItem m_uiSaveBtn;
    protected ImageView m_uiSaveAdd;
    protected ImageView m_uiSaveDelete;

    protected MenuItem m_uiShareBtn;

    protected MenuItem m_uiFeedbackBtn;
    protected MenuItem m_uiSettingsBtn;
    protected MenuItem m_uiContactEditorsBtn;

    protected MenuItem browserButton;

    protected ShareActionProvider m_shareProvider;

    /**
     * m_favsMgr is null-checked before use, while m_dispatcher and m_trackingMgr are used without
     * a check.
     */
    @Inject
    protected FavoritesManager m_favsMgr;

    @Inject
    protected Bus m_dispatcher;

    @Inject
    protected TrackingManager m_trackingMgr;

    /**
     * Shows the delete icon when the current post's name is already a favorite, and the add icon
     * otherwise.
     */
    protected void drawSaveState()
    {
        if (m_posts == null || m_posts.size() <= 0 || m_favsMgr == null || m_uiSaveBtn == null) return;

        Post postItem = (Post)m_posts.get(m_index);

        if (m_favsMgr.has(postItem.name)) {
            MenuItemCompat.setActionView(m_uiSaveBtn, m_uiSaveDelete);
        } else {
            MenuItemCompat.setActionView(m_uiSaveBtn, m_uiSaveAdd);
        }
    }

    /**
     * Toggles favorite membership for the current post and then redraws. has and remove take the
     * post name, while add takes the whole Post.
     */
    protected void setSaveState()
    {
        if (m_posts == null || m_posts.size() <= 0 || m_favsMgr == null || m_uiSaveBtn == null) return;

        Post postItem = (Post)m_posts.get(m_index);
        if (m_favsMgr.has(postItem.name)) {
            m_favsMgr.remove(postItem.name);
        } else {
        m_favsMgr.add(postItem);
        }
        drawSaveState();
    }

    /**
     * Rebinds the browser item to the post now current, because the listener set in
     * onCreateOptionsMenu captured the post that was current then.
     */
    protected void updateBrowserRedirect()
    {
        if (m_posts == null || m_posts.size() <= 0 ) return;
        final Post postItem = (Post)m_posts.get(m_index);
        browserButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The URL is the share_post_url resource with its "{post}" placeholder replaced by
                // the post name.
                URLIntent.launchCustomTabDialog(
                        PostEntryPagerFragment.this.getContext(),
                        PostEntryPagerFragment.this.getContext().getResources().getString(R.string.share_post_url).replace("{post}", postItem.name)
                );
                // Returning false leaves the click unconsumed, so normal menu handling also runs.
                return false;
            }
        });
    }

    /**
     * Uses the injected bus, not the activity bus that launchPost posts to.
     */
    protected void launchSettings()
    {
        m_dispatcher.post(
            new CommandEvent("openSettings", new OpenSettings()));
    }

    /**
     * The email body has the post link, followed by the app version name, OS release, kernel
     * version, device and model.
     */
    protected void launchFeedbackPrompt(String link) {
        PackageInfo info = AppUtil.getPackageInfo(this.getActivity());
        EmailIntent.createAndStart(this.getActivity(),
                getResources().getString(R.string.feedback_email),
                getResources().getString(R.string.feedback_title),
                "\r\n\n" +
                "Post link: " + link +
                "\r\n\n" +
                "App Version: " + info.versionName +
                "\r\n Android Version: " + android.os.Build.VERSION.RELEASE +
                "\r\n Kernel Version: " + System.getProperty("os.version") +
                "\r\n Device: " + android.os.Build.DEVICE +
                "\r\n Model: " + android.os.Build.MODEL
                );
    }

    /**
     * Unlike the feedback prompt, the body holds only the post link.
     */
    protected void launchContactEditorsPrompt(String link) {
        EmailIntent.createAndStart(this.getActivity(),
                getResources().getString(R.string.contact_editors_email),
                getResources().getString(R.string.editors_feedback_title),
                "\r\n\n" +
                "Post link: " + link
                );
    }

    /**
     * The share subject is the post title, and the text is the title followed by the post URL
     * built from the same placeholder.
     */
    protected void setupShare()
    {
        if (m_posts == null || m_posts.size() <= 0 || m_shareProvider == null) return;

        Post postItem = (Post)m_posts.get(m_index);

        m_shareProvider.setShareIntent(ShareIntent.create(
            postItem.title,
            postItem.title +
            " - Read at Business Insider: " +
            getResources().getString(R.string.share_post_url).replace("{post}", postItem.name)
        ));
    }

    /**
     * The page-view name is "Post:" plus the title. There is no empty-list guard here, so m_posts
     * must hold an entry at m_index.
     */
    protected void trackView() {
        this.m_trackingMgr.track(new PageViewTrack("Post:"+((Post)m_posts.get(m_index)).title));
    }

    /**
     * Events
     */

    @Override
    public void onCreate(Bundle p_state)
    {
        super.onCreate(p_state);

        // Enabling the options menu makes the system call onCreateOptionsMenu, which wires up the
        // menu items.
        setMenuVisibility(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu p_menu, MenuInflater p_inflater)
    {
        // Clearing first drops any items already in the menu before this fragment's menu is
        // inflated.
        p_menu.clear();

        // Captured once, so the browser listener below keeps this post until updateBrowserRedirect
        // replaces it.
        final Post post = ((Post)m_posts.get(m_index));

        p_inflater.inflate(R.menu.post_entry_menu, p_menu);

        this.m_uiSaveBtn            = p_menu.findItem(R.id.saveBtn);
        this.m_uiShareBtn           = p_menu.findItem(R.id.shareBtn);
        this.m_uiFeedbackBtn        = p_menu.findItem(R.id.feedbackBtn);
        this.m_uiSettingsBtn       = p_menu.findItem(R.id.settingsBtn);
        this.m_uiContactEditorsBtn = p_menu.findItem(R.id.editorFeedbackBtn);
        this.browserButton = p_menu.findItem(R.id.browserBtn);

        browserButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                URLIntent.launchCustomTabDialog(
                        PostEntryPagerFragment.this.getContext(),
                        PostEntryPagerFragment.this.getContext().getResources().getString(R.string.share_post_url).replace("{post}", post.name)
                );
                return false;
            }
        });

        this.m_uiSettingsBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                launchSettings();
                return false;
            }
        });

        this.m_uiFeedbackBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // If the lookup fails, the feedback email still goes out with an empty link.
                String postLink = "";
                try {
                    postLink = getResources().getString(R.string.share_post_url).replace("{post}", ((Post) m_posts.get(m_index)).name);
                } catch (Exception e) {
                    android.util.Log.e("SHARE", "Issue with extracting post link");
                }
                launchFeedbackPrompt(postLink);
                return false;
            }
        });

        this.m_uiContactEditorsBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String postLink = "";
                try {
                    postLink = getResources().getString(R.string.share_post_url).replace("{post}", ((Post) m_posts.get(m_index)).name);
                    // Only the part before the first "?" is kept, so base?params becomes base.
                    postLink = postLink.split("\\?")[0]; // Remove the query part
                } catch (Exception e) {
                    android.util.Log.e("SHARE", "Issue with extracting post link");
                }
                launchContactEditorsPrompt(postLink);
                return false;
            }
        });

        this.m_shareProvider        = (ShareActionProvider)MenuItemCompat.getActionProvider(this.m_uiShareBtn);

        this.m_shareProvider.setShareHistoryFileName(null);

        // Now that the menu fields exist, the save icon and share intent can be drawn; earlier
        // calls returned early.
        refreshTitle();

        this.drawSaveState();
        this.setupShare();
    }

    @Override
    public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState)
    {
        super.onCreateView(p_inflater, p_container, p_savedInstanceState);

        // Saved state takes priority over arguments; both use the same keys.
        final Bundle args = (p_savedInstanceState == null ? getArguments(): p_savedInstanceState);

        // The pager outlives view recreation, so setup runs once. Later calls reuse the existing
        // pager after calling its remove().
        if (m_uiPager == null)
        {
            Context ctx = getActivity();

            m_posts = args.getParcelableArrayList("posts");

            m_index = args.getInt("index");

            ArrayList<Post> finalList = (ArrayList<Post>) m_posts;

            m_postsAdapter = new PostEntryPagerAdapter(getFragmentManager(), finalList);

            m_uiPager = new UIViewPager(getActivity());
            m_uiPager.setId(ViewUtil.generateViewId());
            m_uiPager.setAdapter(m_postsAdapter);
            // The initial page is set before the listener is attached, so onPageSelected does not
            // fire for it; onResume does that first refresh instead.
            m_uiPager.setCurrentItem(m_index);

            m_uiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    PostEntryPagerFragment.this.showActionBarArrow();

                }

                @Override
                public void onPageSelected(int position)
                {
                    // m_index must change first, since every helper below reads the post at
                    // m_index.
                    PostEntryPagerFragment.this.m_index = position;

                    // update these
                    PostEntryPagerFragment.this.drawSaveState();
                    PostEntryPagerFragment.this.setupShare();
                    PostEntryPagerFragment.this.updateBrowserRedirect();
                    PostEntryPagerFragment.this.trackView();
                    PostEntryPagerFragment.this.showActionBarArrow();
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    // Scroll state is passed on only when the host is a MainActivity.
                    if (PostEntryPagerFragment.this.getActivity() instanceof MainActivity) ((MainActivity)PostEntryPagerFragment.this.getActivity()).pageScrolled(state);
                }
            });

            // Injecting save listeners into the views
            m_uiSaveAdd = new ImageView(ctx);
            // Both icons toggle the saved state; drawSaveState decides which one is shown.
            m_uiSaveAdd.setImageResource(R.drawable.ic_action_not_important);
            m_uiSaveAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PostEntryPagerFragment.this.setSaveState();

                }
            });
            m_uiSaveDelete = new ImageView(ctx);
            m_uiSaveDelete.setImageResource(R.drawable.ic_action_important);
            m_uiSaveDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PostEntryPagerFragment.this.setSaveState();

                }
            });

        } else m_uiPager.remove();

        showActionBarArrow();
        /*If the bundle is the last one (this is used for the action bar)*/
        int index = args.getInt("index");
        // This compares the bundle's index, not m_index, with the static
        // OpenPostCommand.lastIndexTrigered, and returns no view when they differ.
        if(index!=OpenPostCommand.lastIndexTrigered)
            return null;

        // will be auto-added to parent
        return m_uiPager;
    }

    /**
     * Capitalizes the first letter of the post's main_vertical, so "search" becomes "Search". Only
     * that value sets the action-bar title and turns off the drawer indicator.
     */
    public void refreshTitle() {
        try {
            String t = ((Post) m_posts.get(m_index)).main_vertical;
            t = t.substring(0, 1).toUpperCase() + t.substring(1);
            if (t.equals("Search")) {
                ((MainActivity) this.getActivity()).getSupportActionBar().setTitle(t);
                ((MainActivity) this.getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
            }
        } catch (Exception e) { /* a missing or empty vertical leaves the title unchanged */ };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem p_item)
    {
        // Only the save item is handled, and only by redrawing. True is returned for every item,
        // so the selection counts as handled.
        switch (p_item.getItemId())
        {
            case R.id.saveBtn:
                drawSaveState();
            break;
        }

        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // This pairs with the register call in onResume, so the fragment gets bus events only
        // while resumed.
        m_dispatcher.unregister(this);
        // resetCurrent here pairs with refreshCurrent in onResume.
        m_postsAdapter.resetCurrent();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // update these
        this.drawSaveState();
        this.setupShare();
        this.trackView();

        // restore last
        m_postsAdapter.refreshCurrent();
        // Registration comes last, after the current page has been restored.
        m_dispatcher.register(this);

        showBackOnActionBar(true);
        showActionBarArrow();
    }

    @Override
    public void onSaveInstanceState(Bundle p_outState)
    {
        super.onSaveInstanceState(p_outState);

        // These are the same keys newInstance uses, so onCreateView can read either bundle.
        p_outState.putInt("index",  m_index);
        p_outState.putParcelableArrayList("posts", m_posts);
    }
}
