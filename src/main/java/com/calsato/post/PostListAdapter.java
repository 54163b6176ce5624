/*
 * Fills a RecyclerView with PostItem rows from one row layout that holds both a large lead ("main
 * tout") arrangement and a smaller secondary one, and each bind shows one and hides the other. The
 * constructor and addPostItems drop duplicates and renumber every item's absolute index.
 * onBindViewHolder resolves prime status through handlePrimePost into an AtomicBoolean that the
 * row's click listeners read later. A click opens the post dialog through launchSinglePost or, for
 * prime posts, first runs initUserAuth or initUserAuthReverse, which check the stored access
 * token, network and billing inventory. The static lastClickedPostItem and paymentThenAuth are
 * shared by every adapter instance.
 */
package com.calsato.post;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsato.CalsatoApplication;
import com.calsato.MainActivity;
import com.calsato.R;
import com.calsato.ads.AdUtil;
import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.components.middlewear.Callback;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.landingpage.LandingPageItemView;
import com.calsato.network.NetworkManager;
import com.calsato.network.NetworkRequestController;
import com.calsato.paywall.AuthManager;
import com.calsato.paywall.billing.BillingManager;
import com.calsato.paywall.billing.Inventory;
import com.calsato.post.model.PostItem;
import com.calsato.settings.SettingsPageView;
import com.calsato.tools.ImageManager;
import com.calsato.tools.ModelParser;
import com.calsato.tools.Util;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.PostListItemHolder> {

    public static final String TAG = PostListAdapter.class.getCanonicalName();
    public static boolean isPostCarouselEnabled = false;
    /**
     * Shared by every adapter instance; it is written on each row click just before the post
     * opens, and nothing in this class clears it.
     */
    public static PostItem lastClickedPostItem = null;
    /**
     * When true, only position 0 uses the lead layout with the original-size image; every other
     * position uses the secondary layout with the thumbnail.
     */
    private boolean enlargenFirstPost;
    private ArrayList<PostItem> postItems;
    private PostListAdapterType postListAdapterType;
    /**
     * Passed to AdUtil.obtainAdRoute in insertAd, so it chooses the ad route for VERTICAL lists.
     */
    private final String dataString;
    /**
     * Read only by gotoPost: true sends prime posts to initUserAuth, false to initUserAuthReverse.
     * The standard row listener always uses initUserAuth whatever this holds.
     */
    public static boolean paymentThenAuth = true;
    public static boolean debugToasts = false;
    /**
     * Controls only whether video rows show the see-more label; the label's click listener is
     * attached either way.
     */
    private boolean enableSeeMoreVideos = true;

    /**
     * instantiate this adapter
     *
     * @param postItems          the post items used to fill the list of views
     * @param enlargenFirstItem  show the first post in the list as a larger "main-tout" post
     * @param postListAdapterType the kind of list this adapter backs
     */
    public PostListAdapter(final ArrayList<PostItem> postItems, final boolean enlargenFirstItem, final PostListAdapterType postListAdapterType, final String dataString) {
        this.enlargenFirstPost = enlargenFirstItem;
        this.postListAdapterType = postListAdapterType;
        this.dataString = dataString;
        // The caller's list is kept by reference, so removeDuplicates and addPostItems change that
        // same list.
        this.postItems = postItems;
        // Duplicates are removed before numbering so indices stay contiguous: [A, B, A] becomes
        // [A, B] with indices 0 and 1, and no gap is left where the second A was.
        removeDuplicates();
        //Calculate absolute index
        int absIndex = 0;
        for (final PostItem postItem : this.postItems) {
            postItem.setAbsoluteIndex(absIndex);
            absIndex++;
        }
    }

    public void setEnableSeeMoreVideos(boolean enableSeeMoreVideos) {
        // No notify call follows, so rows already on screen keep their current label until they
        // are bound again.
        this.enableSeeMoreVideos = enableSeeMoreVideos;
    }

    public void reorganizePrime(ArrayList<PostItem> posts){
        try {
            posts.get(2).getCategories().add(Util.getString(R.string.bi_prime_string_real));
        } catch (Exception e){
            Log.e(TAG, "Prime re-org exception");
        }
    }

    @Override
    public PostListItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The view type is ignored and every row uses the same layout. If inflating or the cast
        // fails, a bare PostItemListView stands in; its bind then stops at the first child view it
        // cannot find, and onBindViewHolder's outer catch only logs it.
        PostItemListView rootView;
        try{
            rootView = (PostItemListView) LayoutInflater.from(parent.getContext()).inflate(R.layout.post_list_item_view, parent, false);
        } catch (Exception e){
            rootView = new PostItemListView(parent.getContext());
            Log.e(TAG, e.getMessage());
        }

        return new PostListItemHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final PostListItemHolder holder, final int position) {
        final int currentPosition = position;

        final PostItem postItem = postItems.get(position);
        Log.e(TAG, postItem.toString());
        try {
            // Starts false and is shared with handlePrimePost and the click listeners below, so
            // whatever value it holds when the row is tapped decides between opening directly and
            // the prime sign-in flow.
            final AtomicBoolean isPrime = new AtomicBoolean();
            // Set before handlePrimePost so an answer that arrives later can check whether the row
            // still shows this post.
            holder.boundPostItem = postItem;
            handlePrimePost(isPrime, postItem, holder);
            // Ad items get only the prime check above; everything below is for regular posts.
            if(!postItem.isAd()) {
                final TextView mainToutRiverCellHeadline = (TextView) holder.itemView.findViewById(R.id.main_tout_river_cell_headline);
                final TextView riverCellSecondaryHeadline = (TextView) holder.itemView.findViewById(R.id.river_cell_secondary_headline);
                //todo:  fetch font before being needed
                mainToutRiverCellHeadline.setTypeface(Util.applyFont(Util.getString(R.string.river_headline_font)));
                riverCellSecondaryHeadline.setTypeface(Util.applyFont(Util.getString(R.string.river_headline_font)));
                // Rows are recycled, so each visibility change here has an else that undoes it;
                // the label shows only for video posts while enableSeeMoreVideos is true.
                if(postItem.getType().contains("video") && enableSeeMoreVideos) {
                    final TextView seeMoreVideos = (TextView) holder.itemView.findViewById(R.id.see_more_videos_test);
                    seeMoreVideos.setVisibility(View.VISIBLE);
                    seeMoreVideos.setTypeface(Util.applyFont(Util.getString(R.string.river_headline_font)));
                    seeMoreVideos.setTextColor(Util.getColor(SettingsPageView.globalTextColor));
                } else {
                    holder.itemView.findViewById(R.id.see_more_videos_test).setVisibility(View.GONE);
                }

                ImageView mainToutRiverCellImageView;
                PostQuickInfoBar quickInfoBar;
                // Example with enlargenFirstPost true: position 0 loads getImageOriginal into the
                // lead image and hides every secondary view, while position 1 loads
                // getImageThumbnail into the secondary image and hides the lead image, play icon
                // and info bar.
                if (position == 0 && enlargenFirstPost) {
                    ((ImageView) holder.itemView.findViewById(R.id.river_cell_secondary_image)).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.river_cell_secondary_item_play_video_icon).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.river_cell_secondary_quick_info_bar).setVisibility(View.GONE);
                    mainToutRiverCellImageView = (ImageView) holder.itemView.findViewById(R.id.river_cell_main_tout_image);
                    mainToutRiverCellImageView.setVisibility(View.VISIBLE);
                    riverCellSecondaryHeadline.setVisibility(View.GONE);
                    mainToutRiverCellHeadline.setVisibility(View.VISIBLE);
                    mainToutRiverCellHeadline.setText(postItem.getTitle());
                    quickInfoBar = (PostQuickInfoBar) holder.itemView.findViewById(R.id.main_tout_post_info_bar);
                    if (postItem.getType().toLowerCase().contains("video")) {
                        holder.itemView.findViewById(R.id.post_item_main_tout_play_video_icon).setVisibility(View.VISIBLE);
                    } else {
                        holder.itemView.findViewById(R.id.post_item_main_tout_play_video_icon).setVisibility(View.GONE);
                    }
                    final ImageManager imageManager = ImageManager.getInstance();
                    imageManager.loadImage(mainToutRiverCellImageView.getContext(), postItem.getImageOriginal(), mainToutRiverCellImageView, null, true);
                } else {
                    ((ImageView) holder.itemView.findViewById(R.id.river_cell_main_tout_image)).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.post_item_main_tout_play_video_icon).setVisibility(View.GONE);
                    mainToutRiverCellImageView = (ImageView) holder.itemView.findViewById(R.id.river_cell_secondary_image);
                    mainToutRiverCellHeadline.setVisibility(View.GONE);
                    riverCellSecondaryHeadline.setVisibility(View.VISIBLE);
                    riverCellSecondaryHeadline.setText(postItem.getTitle());
                    quickInfoBar = (PostQuickInfoBar) holder.itemView.findViewById(R.id.river_cell_secondary_quick_info_bar);
                    if (postItem.getType().toLowerCase().contains("video")) {
                        holder.itemView.findViewById(R.id.river_cell_secondary_item_play_video_icon).setVisibility(View.VISIBLE);
                        Log.e(TAG, " POST " + postItem.toString() + " is of type VideoW");
                    } else {
                        holder.itemView.findViewById(R.id.river_cell_secondary_item_play_video_icon).setVisibility(View.GONE);
                    }
                    holder.itemView.findViewById(R.id.main_tout_post_info_bar).setVisibility(View.GONE);
                    final ImageManager imageManager = ImageManager.getInstance();
                    imageManager.loadImage(mainToutRiverCellImageView.getContext(), postItem.getImageThumbnail(), mainToutRiverCellImageView, null, false);
                }

                // In the secondary branch this is the only place its image is made visible again,
                // which matters when the row was last bound at position 0 and had that image
                // hidden.
                mainToutRiverCellImageView.setVisibility(View.VISIBLE);

                // The info bar picked above may have been hidden by the other branch on an earlier
                // bind, so it is shown again before it is filled.
                quickInfoBar.setVisibility(View.VISIBLE);
                quickInfoBar.setDate(postItem.getPublished());
                quickInfoBar.setAuthors(postItem.getAuthors());
                quickInfoBar.setViewCount(postItem.getViews());
                //Adding an On Clickwrapper
                final View.OnClickListener standardPostItemOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        PostListAdapter.lastClickedPostItem = postItem;
                        try {
                            if (!isPrime.get()) {
                                launchSinglePost(postItem.getLink(), postItem);
                            } else {
                                initUserAuth(postItem);
                            }
                        } catch (Exception e) {
                            Util.toast("Problem opening recommended post");
                        }

                    }
                };
                //TODO: Refactor Prime
                // set an OnClick listener to all views representing posts
                if (postListAdapterType == PostListAdapterType.RECOMMENDED  || postListAdapterType == PostListAdapterType.SPECIAL_EVENTS) {
                    // In this branch and the one below, video posts are wired the same way: the
                    // standard listener on the row, plus a see-more listener that opens the video
                    // listing with this post's title and its position at bind time.
                    if(postItem.getType().toLowerCase().contains("video")){
                        holder.itemView.setOnClickListener(standardPostItemOnClickListener);
                        holder.itemView.findViewById(R.id.see_more_videos_test).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                launchVideoVertical(postItem.getTitle(), position);
                            }
                        });
                    } else {
                        holder.itemView.setOnClickListener(standardPostItemOnClickListener);
                    }
                } else {
                    if (postItem.getType().toLowerCase().contains("video")) {
                        holder.itemView.setOnClickListener(standardPostItemOnClickListener);
                        holder.itemView.findViewById(R.id.see_more_videos_test).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                launchVideoVertical(postItem.getTitle(), position);
                            }
                        });
                    } else {
                        // Non-video posts outside RECOMMENDED and SPECIAL_EVENTS go through
                        // gotoPost, which also sets the landing page back stack and applies
                        // paymentThenAuth. currentPosition is the position at bind time and is
                        // used there to index postItems.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                lastClickedPostItem = postItem;
                                gotoPost(holder.itemView.getContext(), currentPosition, isPrime);
                            }
                        });
                    }
                }
                holder.setColors();
                try {
                    // A colour lookup failure only logs; the row keeps whatever colours it had.
                    holder.itemView.setBackgroundColor(Util.getColor(SettingsPageView.globalBackgroundColor));
                    mainToutRiverCellHeadline.setTextColor(Util.getColor(SettingsPageView.globalTextColor));
                    riverCellSecondaryHeadline.setTextColor(Util.getColor(SettingsPageView.globalTextColor));
                } catch (final Exception e) {
                    Log.e(TAG, "Failed to set night mode");
                }

                // Only VERTICAL lists use the bottom container and the loading spinner; other list
                // types never change their visibility here.
                if (postListAdapterType == PostListAdapterType.VERTICAL) {
                    final FrameLayout bottomContaniner = ((FrameLayout) holder.itemView.findViewById(R.id.post_item_bottom_container));
                    bottomContaniner.setVisibility(View.VISIBLE);
                    // A row bound again, or reused for another position, drops the ad it held.
                    bottomContaniner.removeAllViews();
                    if (Util.getBoolean(R.bool.vertical_ads_enabled)) {
                        // Puts an ad under positions 5, 15, 25 and so on: 15 % 10 is 5, so it gets
                        // one; 10 % 10 is 0, so it does not.
                        if (position % 10 == 5) {
                            insertAd(bottomContaniner);
                        }
                    }

                    // Only the current last row shows the spinner. With 20 items position 19 shows
                    // it; after addPostItems appends more and notifies, that row binds again and
                    // hides it.
                    if (position == postItems.size() - 1) {
                        holder.itemView.findViewById(R.id.next_item_progress_bar).setVisibility(View.VISIBLE);
                    } else {
                        holder.itemView.findViewById(R.id.next_item_progress_bar).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Post list item error");
        }
    }

    //Handle Prime
    private void handlePrimePost(final AtomicBoolean isPrime, final PostItem postItem, final PostListItemHolder holder) {
        //If this is part of a recommended view, fetch the full post to check Prime
        if (postListAdapterType == PostListAdapterType.RECOMMENDED) {
            // For RECOMMENDED lists the full post is fetched by name, with the partial data
            // header, and parsed into a second PostItem whose prime status decides isPrime. A JSON
            // error or a request failure leaves isPrime false.
            NetworkRequestController.fetchSinglePost(postItem.getName(), new ResultCallback<String>() {
                @Override
                public void onResponse(final String strResponse) {
                    try {
                        final PostItem postItemLink = ModelParser.getInstance().buildPostItem(new JSONObject(strResponse), true);
                        // Setting isPrime here makes any later click on this row take the prime
                        // path, even though the row was bound earlier.
                        isPrime.set(PostItem.isPostPrime(postItemLink).get());
                        // The prime tag is a view, so it is changed inside a runnable posted to
                        // the application's global handler instead of directly in this callback.
                        CalsatoApplication.getGlobalHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The row may show another post by now; the label goes only on this post's row.
                                if (PostItem.isPostPrime(postItemLink).get() && holder.boundPostItem == postItem) {
                                    final ImageView primeTag = (ImageView) holder.itemView.findViewById(R.id.post_list_prime_tag);
                                    primeTag.setVisibility(View.VISIBLE);
                                    primeTag.setImageResource(R.mipmap.prime_label);
                                }
                            }
                        });
                    } catch (final JSONException e) {
                        isPrime.set(false);
                    }
                }

                @Override
                public void onFailure(String strError) {
                    isPrime.set(false);
                }
            }, NetworkManager.PARTIAL_DATA_HEADER);
            //Else check the post item itself
        } else {

            // Other list types read prime status from the listed item itself; the callback given
            // to isPostPrime is what shows the tag.
            isPrime.set(PostItem.isPostPrime(postItem, new Callback<Boolean>() {
                @Override
                public void onExecute(final Boolean primeSubObject) {
                    final ImageView primeTag = (ImageView) holder.itemView.findViewById(R.id.post_list_prime_tag);
                    primeTag.setVisibility(View.VISIBLE);
                    primeTag.setImageResource(R.mipmap.prime_label);
                }
            }).get());
        }
        // Hides the tag left by a previous post in a reused row. For RECOMMENDED lists isPrime may
        // still be false at this point, and the posted runnable can show the tag afterwards.
        if (!isPrime.get()) {
            holder.itemView.findViewById(R.id.post_list_prime_tag).setVisibility(View.GONE);
        }
    }

    public void gotoPost(final Context context, final int position, final AtomicBoolean isPrime) {
        try {
            // The context must be a MainActivity; any other context throws here, and the catch
            // below only shows a toast.
            final MainActivity mainActivity = (MainActivity) context;
            mainActivity.getMainActivityBaseView().dismissCentralDialog();

            if (postListAdapterType.equals(PostListAdapterType.VERTICAL)) {
                // A copy, so later appends or duplicate removal in this adapter do not change the
                // back stack already handed to the landing page. Other list types set it to null.
                LandingPageItemView.backStackPostItems = new ArrayList<PostItem>(postItems);
            } else {
                LandingPageItemView.backStackPostItems = null;
            }

            if (!isPrime.get()) {
                launchSinglePost(postItems.get(position).getLink(), postItems.get(position));
            } else {
                // paymentThenAuth chooses the order of the prime flow: initUserAuth checks the
                // token and subscription first, initUserAuthReverse shows the paywall before
                // sign-in.
                if (paymentThenAuth) {
                    initUserAuth(postItems.get(position));
                } else {
                    initUserAuthReverse(postItems.get(position));
                }
            }
        } catch (final Exception e) {
            Util.toast("Problem opening post!");
        }
    }

    public void insertAd(final FrameLayout parentFrame) {
        final String position = Util.getString(R.string.river_ad_position);
        // The ad URL is the ad root, then the route obtained from dataString, then the vertical ad
        // location string.
        final String url = AdUtil.getAdRoot() + AdUtil.obtainAdRoute(dataString) + Util.getString(R.string.ad_location_vertical);
        // A new ad view is created on each call, so the container must be cleared before each
        // insert, as onBindViewHolder does.
        final PublisherAdView stickyAdView = new PublisherAdView(parentFrame.getContext());
        // View.findViewById matches the view itself first, so when parentFrame is the bottom
        // container this returns parentFrame.
        final FrameLayout dest = ((FrameLayout) parentFrame.findViewById(R.id.post_item_bottom_container));
        AdUtil.loadAd(AdUtil.insertStaticAd(
                stickyAdView,
                dest,
                AdUtil.DisplayAdSize.BANNER,
                2,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(final Boolean strResponse) {

                    }

                    @Override
                    public void onFailure(final Boolean strError) {

                    }

                }), url, Util.getString(R.string.ad_type_vertical), position, null, null);
    }


    public void addPostItems(final ArrayList<PostItem> newPostItems) {
        // New items are appended after the existing ones before duplicates are removed, so a
        // repeat keeps its earlier place: [A, B] plus [B, C] becomes [A, B, C].
        postItems.addAll(newPostItems);
        removeDuplicates();
        // Every item is renumbered from 0, not only the new ones, because removal can shift the
        // positions of later items.
        int absIndex = 0;
        for (final PostItem postItem : postItems) {
            postItem.setAbsoluteIndex(absIndex);
            absIndex++;
        }
        // A full change notice rebinds every visible row, which also hides the spinner on the row
        // that used to be last.
        notifyDataSetChanged();
    }

    public void removeDuplicates() {
        // Keeps the first occurrence of each post and preserves order: [A, B, A, C, B] becomes [A,
        // B, C]. Which posts count as equal is decided by PostItem's equals and hashCode.
        Set<Object> seen = new HashSet<Object>();
        Iterator<PostItem> iter = postItems.iterator();
        while (iter.hasNext()) {
            PostItem postItem = iter.next();
            if (seen.contains(postItem)) {
                iter.remove();
            } else {
                seen.add(postItem);
            }
        }
    }

    /**
     * Static prime entry point. With a stored token and a network it validates the token and opens
     * the post if valid; with a token but no network it opens without checking. An invalid or
     * empty token leads to the billing inventory: with a subscription the sign-in view opens,
     * without one the paywall.
     */
    public static void initUserAuth(final PostItem postItem) {
        toastDebug("Trying to access prime for content: " + postItem);
        if (!AuthManager.getAccessToken().equals("")) {
            toastDebug("There is a stored access token: " + AuthManager.getAccessToken());
            if (NetworkManager.isNetworkAvailable()) {
                CalsatoApplication.getAuthManager().checkIfAccessTokenIsValid(AuthManager.getAccessToken(), new Callback<AtomicBoolean>() {
                    @Override
                    public void onExecute(final AtomicBoolean aBoolean) {
                        if (aBoolean.get()) {
                            toastDebug("Auth Token is Valid. Launching Prime Post");
                            launchSinglePost("", postItem);
                        } else {
                            toastDebug("Auth Token is invalid!");
                            // The invalid token is cleared before the inventory query, so later
                            // calls take the empty-token branch.
                            AuthManager.setAccessToken("");
                            BillingManager.getInstance().queryInventory(new Callback<Inventory>() {
                                @Override
                                public void onExecute(final Inventory inv) {
                                    final boolean hasItems = BillingManager.getInstance().hasItems(inv);
                                    if (hasItems) {
                                        toastDebug("Invalid auth token, but valid subscription. Launching Sign In");
                                    } else {
                                        toastDebug("Invalid auth token, AND invalid subscription. Launching Paywall");
                                    }
                                    if (hasItems) {
                                        // The sign-in view's first flag is the negation of the
                                        // stored account-created flag. After a successful sign-in
                                        // the purchase receipt is transferred before the post
                                        // opens; a failed sign-in opens nothing.
                                        CalsatoApplication.getAuthManager().launchAuthView(!AuthManager.getAccountCreatedFirstLogin(), false, new Callback<Boolean>() {
                                            @Override
                                            public void onExecute(final Boolean output) {
                                                if (output) {
                                                    BillingManager.getInstance().transferReceipt();
                                                    launchSinglePost("", postItem);
                                                }

                                            }
                                        });
                                    } else {
                                        //Get here if auth token is invalid and subscription is invalid
                                        CalsatoApplication.getAuthManager().launchPaywallView(postItem, new Callback<Boolean>() {
                                            @Override
                                            public void onExecute(final Boolean aBoolean) {

                                                // After the paywall closes, whatever it reports, the
                                                // token is validated again; only a valid token opens
                                                // the post, otherwise a failure dialog is shown and
                                                // both tokens are cleared.
                                                CalsatoApplication.getAuthManager().checkIfAccessTokenIsValid(AuthManager.getAccessToken(), new Callback<AtomicBoolean>() {
                                                    @Override
                                                    public void onExecute(final AtomicBoolean aBoolean) {
                                                        if (aBoolean.get()) {
                                                            launchSinglePost("", postItem);
                                                        } else {
                                                            AuthManager.displaySubscriptionFailureDialog(CalsatoApplication.getGlobalActivity());
                                                            AuthManager.setAccessToken("");
                                                            AuthManager.setRefreshToken("");
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            });

                        }
                    }
                });

            } else {
                // Without a network the token cannot be validated, so the post opens on the
                // strength of the stored token alone.
                toastDebug("Network is unavailable.  Launching Prime Post");
                launchSinglePost("", postItem);
            }
        } else {
            // With no stored token the inventory alone decides between sign-in and paywall, and
            // the steps that follow match the invalid-token branch above.
            BillingManager.getInstance().queryInventory(new Callback<Inventory>() {
                @Override
                public void onExecute(final Inventory inv) {
                    final boolean hasItems = BillingManager.getInstance().hasItems(inv);
                    if (hasItems) {
                        toastDebug("Empty token, AND valid subscription. Launching Login");
                    } else {
                        toastDebug("Empty token, AND invalid subscription. Launching Paywall");
                    }
                    if (hasItems) {
                        CalsatoApplication.getAuthManager().launchAuthView(!AuthManager.getAccountCreatedFirstLogin(), false, new Callback<Boolean>() {
                            @Override
                            public void onExecute(final Boolean output) {
                                if (output) {
                                    BillingManager.getInstance().transferReceipt();
                                    launchSinglePost("", postItem);
                                }
                            }
                        });
                    } else {
                        CalsatoApplication.getAuthManager().launchPaywallView(postItem, new Callback<Boolean>() {
                            @Override
                            public void onExecute(final Boolean aBoolean) {

                                CalsatoApplication.getAuthManager().checkIfAccessTokenIsValid(AuthManager.getAccessToken(), new Callback<AtomicBoolean>() {
                                    @Override
                                    public void onExecute(final AtomicBoolean aBoolean) {
                                        if (aBoolean.get()) {
                                            launchSinglePost("", postItem);
                                        } else {
                                            AuthManager.displaySubscriptionFailureDialog(CalsatoApplication.getGlobalActivity());
                                            AuthManager.setAccessToken("");
                                            AuthManager.setRefreshToken("");
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    //TODO:Refactor for consolidation with regular init auth
    public void initUserAuthReverse(final PostItem postItem) {
        // Same entry conditions as initUserAuth, but with no inventory query and no receipt
        // transfer: a missing or invalid token shows the paywall first, then the sign-in view, and
        // the post opens only when sign-in reports success.
        if (!AuthManager.getAccessToken().equals("")) {
            if (NetworkManager.isNetworkAvailable()) {
                CalsatoApplication.getAuthManager().checkIfAccessTokenIsValid(AuthManager.getAccessToken(), new Callback<AtomicBoolean>() {
                    @Override
                    public void onExecute(final AtomicBoolean aBoolean) {
                        if (aBoolean.get()) {
                            toastDebug("Auth Token is Valid. Launching Prime Post");
                            launchSinglePost("", postItem);
                        } else {
                            CalsatoApplication.getAuthManager().launchPaywallView(postItem, new Callback<Boolean>() {
                                @Override
                                public void onExecute(final Boolean aBoolean) {
                                    // The sign-in view opens after the paywall callback whatever
                                    // Boolean it received.
                                    CalsatoApplication.getAuthManager().launchAuthView(false, false, new Callback<Boolean>() {
                                        @Override
                                        public void onExecute(final Boolean output) {
                                            if (output) {
                                                launchSinglePost("", postItem);
                                            }

                                        }
                                    });
                                }
                            });
                        }
                    }
                });

            } else {
                // As in initUserAuth, a stored token with no network opens the post without
                // validation.
                launchSinglePost("", postItem);
            }
        } else {
            CalsatoApplication.getAuthManager().launchPaywallView(postItem, new Callback<Boolean>() {
                @Override
                public void onExecute(final Boolean aBoolean) {

                    CalsatoApplication.getAuthManager().launchAuthView(false, false, new Callback<Boolean>() {
                        @Override
                        public void onExecute(final Boolean output) {
                            if (output) {
                                launchSinglePost("", postItem);
                            }

                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return postItems.size();
    }

    public class PostListItemHolder extends RecyclerView.ViewHolder {
        // The post the row shows now, for answers that come after the row was bound again.
        PostItem boundPostItem;

        public PostListItemHolder(final View itemView) {
            super(itemView);
        }

        /**
         * Applies the global background, text and separator colours from SettingsPageView; if a
         * view is missing or a colour fails, the error is only logged.
         */
        public void setColors() {
            try {
                final TextView mainToutRiverCellHeadline = (TextView) itemView.findViewById(R.id.main_tout_river_cell_headline);
                final TextView riverCellSecondaryHeadline = (TextView) itemView.findViewById(R.id.river_cell_secondary_headline);
                final View separator = itemView.findViewById(R.id.post_list_item_separator);
                itemView.setBackgroundColor(Util.getColor(SettingsPageView.globalBackgroundColor));
                mainToutRiverCellHeadline.setTextColor(Util.getColor(SettingsPageView.globalTextColor));
                riverCellSecondaryHeadline.setTextColor(Util.getColor(SettingsPageView.globalTextColor));
                separator.setBackgroundColor(Util.getColor(SettingsPageView.globalSeparatorColor));
            } catch (final Exception e) {
                Log.e(TAG, "Set night mode");
            }
        }
    }

    ;

    /**
     * Logs a page-view event carrying the index and title, then opens the special events page
     * titled "LATEST VIDEOS" with a bundle holding one "video" tag and a fixed list of source
     * verticals.
     */
    public void launchVideoVertical(final String sourcePostName, final int sourcePostIndex) {
        AnalyticsManager.getInstance().track(new PageViewTrack("ANALYTICS_SEE_MORE_VIDEOS - index - " + sourcePostIndex + " - post - " + sourcePostName));
        final Bundle bundle = new Bundle();
        final ArrayList<String> tags = new ArrayList<String>();
        tags.add("video");
        final ArrayList<String> sources = new ArrayList<String>();
        sources.add("home");sources.add("latest");sources.add("thewire");sources.add("sai");sources.add("media");sources.add("thelife");sources.add("market");sources.add("sports");sources.add("science");
        bundle.putStringArrayList("TAGS", tags);
        bundle.putStringArrayList("SOURCE_VERTICALS", sources);

        CalsatoApplication.getGlobalActivity().getMainActivityBaseView().gotoSpecialEventsPage(bundle, "LATEST VIDEOS", false);
    }

    /**
     * Enum constants are single shared instances, so data set on one constant is seen by every
     * list using that type.
     */
    public enum PostListAdapterType {
        RECOMMENDED, VERTICAL, SEARCH, FAVORITES, SPECIAL_EVENTS;
        String data;
        public void setData(final String dat){
            data = dat;
        }

        public String getData(){
            return data;
        }
    }

    /**
     * Every path in this class that opens a post ends here. The direct paths pass the post link as
     * the first argument and the prime flows pass an empty string.
     */
    public static void launchSinglePost(final String title, final PostItem postItem) {
        CalsatoApplication.getGlobalActivity().getMainActivityBaseView().spawnPostDialog(title, postItem);
    }

    public static void toastDebug(final String message) {
    }

}
