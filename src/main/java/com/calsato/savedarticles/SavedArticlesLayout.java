/*
 * Keeps the user's saved articles in a static, insertion-ordered set and mirrors it to
 * SharedPreferences as one JSON array string. The layout shows that set in a vertical list.
 * loadSavedArticles fills the set from storage and must run before the layout attaches, or the
 * list starts empty. saveFavoritesItem and removeFavoritesItem change the set and rewrite the
 * whole stored array each time. The adapter gets a snapshot copy of the set, so refresh must be
 * called after a change for the list to show it.
 */
package com.calsato.savedarticles;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.components.middlewear.Callback;
import com.calsato.post.PostListAdapter;
import com.calsato.post.model.PostItem;
import com.calsato.tools.ModelParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class SavedArticlesLayout extends FrameLayout {
    public static final String TAG = SavedArticlesLayout.class.getCanonicalName();
    public static final String SAVED_ARTICLES_DB_KEY = "SAVED_ARTICLES_DB_KEY";
    public static final String SAVED_ARTICLES_DB_TABLE = "SAVED_ARTICLES_DB_TABLE";
    public static final String SAVED_ARTICLES = "SAVED ARTICLES";

    /**
     * Shared by every instance and by the static methods. loadSavedArticles replaces this set with
     * a new object, so a reference taken earlier stops reflecting later loads.
     */
    public static LinkedHashSet<PostItem> favoritesList = new LinkedHashSet<>();

    public SavedArticlesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Notifies listeners of the saved count, toggles the empty-state text, and sets a fresh
     * adapter over a copy of the current set.
     */
    public void init() {

        ((CalsatoApplication)CalsatoApplication.getContext()).triggerListeners(CalsatoApplication.SAVED_ARTICLES_UPDATE_LISTENER, favoritesList.size());

        updateSavedArticleViewState();

        RecyclerView favoritesItemList = (RecyclerView) findViewById(R.id.favorites_item_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        favoritesItemList.setLayoutManager(linearLayoutManager);

        // The adapter gets an ArrayList copy, so later saves or removals do not appear until
        // refresh replaces the adapter.
        PostListAdapter favoritesAdapter = new PostListAdapter(new ArrayList<>(favoritesList), false, PostListAdapter.PostListAdapterType.FAVORITES, "");
        favoritesAdapter.setEnableSeeMoreVideos(false);

        favoritesItemList.setAdapter(favoritesAdapter);
    }

    /**
     * Swaps in a new adapter built from the current set rather than notifying the old one, which
     * holds its own copy. Unlike init, it neither notifies listeners nor sets a layout manager.
     */
    public void refresh() {
        RecyclerView favoritesItemList = (RecyclerView) findViewById(R.id.favorites_item_list);
        PostListAdapter favoritesAdapter = new PostListAdapter(new ArrayList<>(favoritesList), false, PostListAdapter.PostListAdapterType.FAVORITES, "");
        favoritesAdapter.setEnableSeeMoreVideos(false);

        favoritesItemList.setAdapter(favoritesAdapter);
        updateSavedArticleViewState();
    }

    public void updateSavedArticleViewState() {
        // Shows the no-saved-articles text only when the set is empty and hides it otherwise.
        if(favoritesList.size() == 0) {
            findViewById(R.id.no_saved_articles_present_text).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_saved_articles_present_text).setVisibility(View.GONE);
        }
    }

    /**
     * Any JSONException while reading storage, including the one raised by the default value when
     * nothing has been saved yet, leaves an empty set.
     */
    public static void loadSavedArticles() {
        try {
            favoritesList = new LinkedHashSet<>(loadFavoritesItemsFromDB());
        } catch(JSONException jsonException) {
            favoritesList = new LinkedHashSet<>();
        }

    }

    public static ArrayList<PostItem> loadFavoritesItemsFromDB() throws JSONException {
        ArrayList<PostItem> result = new ArrayList<>();

        SharedPreferences sharedPreferences = CalsatoApplication.getContext().getSharedPreferences(SAVED_ARTICLES_DB_TABLE, Context.MODE_PRIVATE);
        // The fallback "{}" is a JSON object, not an array, so when no value is stored this
        // constructor throws JSONException.
        JSONArray jsonArray = new JSONArray(sharedPreferences.getString(SAVED_ARTICLES_DB_KEY, "{}"));

        for(int i = 0 ; i < jsonArray.length() ; i++) {

            result.add(ModelParser.getInstance().buildPostItem(jsonArray.getJSONObject(i), false));

        }

        return result;
    }

    /**
     * Synchronized on the class together with removeFavoritesItem, so changes to the set and
     * rewrites of storage from these two methods do not interleave. A null item does nothing, and
     * the callback is not run.
     */
    public static synchronized void saveFavoritesItem(PostItem postItem, Callback<String> callback) {
        if(postItem != null) {
            //Copy
            PostItem favoritesItem = new PostItem(postItem);
            // The copy is tagged with the saved-articles vertical, not the caller's item.
            favoritesItem.setMainVertical(SAVED_ARTICLES);
            // The set drops only equal items, so whether saving the same article twice adds a
            // second entry depends on PostItem's equality.
            favoritesList.add(favoritesItem);

            SharedPreferences sharedPreferences = CalsatoApplication.getContext().getSharedPreferences(SAVED_ARTICLES_DB_TABLE, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            final JSONArray jsonArray = new JSONArray();

            for(PostItem favoriteItem : favoritesList) {

                jsonArray.put(favoriteItem.toJSON());

            }

            // The whole set is serialized again, so storage holds the set in its insertion order.
            editor.putString(SAVED_ARTICLES_DB_KEY, jsonArray.toString());

            // commit writes synchronously, so the data is stored before the callback runs.
            editor.commit();

            if(callback != null) {
                callback.onExecute("");
            }
        }

    }

    public static synchronized void removeFavoritesItem(PostItem postItem, Callback<String> callback) {
        if(postItem != null) {
            // remove drops an equal entry. The loop below also drops every entry with the same
            // name, which covers saved copies that are not equal to the argument.
            favoritesList.remove(postItem);

            Iterator<PostItem> iterator = favoritesList.iterator();

            while(iterator.hasNext()) {
                if(iterator.next().getName().equals(postItem.getName())) {
                    iterator.remove();
                }
            }

            SharedPreferences sharedPreferences = CalsatoApplication.getContext().getSharedPreferences(SAVED_ARTICLES_DB_TABLE, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            final JSONArray jsonArray = new JSONArray();

            for(PostItem favoriteItem : favoritesList) {

                jsonArray.put(favoriteItem.toJSON());

            }

            editor.putString(SAVED_ARTICLES_DB_KEY, jsonArray.toString());

            editor.commit();

            if(callback != null) {
                callback.onExecute("");
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A page view is tracked and init runs again each time the layout is attached, so
        // reopening the screen rebuilds the list from the current set.
        AnalyticsManager.getInstance().track(new PageViewTrack("Favorites"));
        init();

    }
}
