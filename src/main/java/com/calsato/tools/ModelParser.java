/*
 * Turns JSON strings into app model objects: navigation items, post lists, search results, slides
 * and remote configuration. Most lookups use opt* methods or per-field try blocks, so a missing or
 * malformed field becomes an empty string, zero or an empty list. buildPostItems and
 * buildSearchItems pass each entry to buildPostItem, which recurses into related posts and calls
 * buildSlideItem for each slide. getConfiguratioData also writes shared static state: the post
 * carousel flag and the prime tags list.
 */
package com.calsato.tools;

import android.os.Bundle;
import android.util.Log;

import com.calsato.main.MainActivityBaseView;
import com.calsato.navigation.model.NavigationItem;
import com.calsato.persistence.CentralizedDataStore;
import com.calsato.post.PostListAdapter;
import com.calsato.post.model.PostItem;
import com.calsato.post.slides.model.SlideItem;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts data into corresponding data model objects
 */
public class ModelParser {

    public static String TAG = ModelParser.class.getCanonicalName();

    /**
     * Returns a new parser on each call; the parser holds no state.
     */
    public static synchronized ModelParser getInstance() {
        return new ModelParser();
    }

    /**
     * Returns a flat list in which each parent is followed at once by its children. Parents get ""
     * as their parent id, and each child gets its parent's id. For example,
     * [{"id":"news","pages":[{"id":"world"}]}] gives news (parent "") and then world (parent
     * "news").
     */
    public ArrayList<NavigationItem> buildNavigtionItems(String jsonString) {

        ArrayList<NavigationItem> navigationItems = new ArrayList<>();

        JSONArray navigationArray;

        try {

            navigationArray = new JSONArray(jsonString);

        } catch (JSONException e) {

            // Invalid JSON data
            Log.e(TAG, e.toString());
            // Text that is not a JSON array yields an empty list.
            return navigationItems;

        }

        for (int i = 0; i < navigationArray.length(); i++) {

            // Elements that are not JSON objects are skipped.
            JSONObject object = navigationArray.optJSONObject(i);

            if (object != null) {

                String label = object.optString("label");
                String symbol = object.optString("id");
                String link = "";

                // When "link" is absent, optJSONObject returns null, the NullPointerException is
                // caught, and link stays "".
                try {
                    link = object.optJSONObject("link").optString("href");
                } catch (Exception e) {}

                String postLink = "";

                try {
                    postLink = object.optJSONObject("posts").optString("href");
                } catch (Exception e) {}

                NavigationItem parent = new NavigationItem(label, symbol, "", true, link, postLink);

                navigationItems.add(parent);

                // Add any child nodes
                JSONArray pages = object.optJSONArray("pages");

                if (pages != null) {
                    for (int j = 0; j < pages.length(); j++) {

                        JSONObject child = pages.optJSONObject(j);

                        if (child != null) {

                            String childLabel = child.optString("label");
                            String childSymbol = child.optString("id");
                            // Children read link and postLink as plain strings, while parents read
                            // them from nested objects with an href.
                            String childLink = child.optString("link");
                            String childPostLink = child.optString("postLink");

                            NavigationItem childItem = new NavigationItem(childLabel, childSymbol, symbol, false, childLink, childPostLink);

                            navigationItems.add(childItem);
                        }
                    }
                }
            }
        }

        return navigationItems;
    }

    /**
     * Expects an object with an "entries" array. Invalid JSON or a missing array yields an empty
     * list.
     */
    public ArrayList<PostItem> buildPostItems(String jsonString) {

        JSONObject jsonObject;
        ArrayList<PostItem> posts = new ArrayList<>();

        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            return posts;
        }

        JSONArray entries = jsonObject.optJSONArray("entries");

        if (entries != null) {

            for (int i = 0; i < entries.length(); i++) {

                PostItem item = buildPostItem(entries.optJSONObject(i), false);

                if (item != null)
                    posts.add(item);
            }
        }

        return posts;
    }

    /**
     * The object must not be null, because its first field lookup would throw. Absent scalar
     * fields become "" or 0 through the opt* defaults.
     */
    public PostItem buildPostItem(JSONObject object, boolean isRelatedContent) {

        String id = object.optString("id");
        String name = object.optString("name");
        String title = object.optString("title");
        String date = object.optString("published");
        String decription = object.optString("subtitle");
        String mainVertical = object.optString("main_vertical");

        // A HashSet drops repeated category names and keeps no order.
        HashSet<String> tags = new HashSet<>();
        ArrayList<PostItem> relatedContent = new ArrayList<>();

        ArrayList<String> authorStrings = new ArrayList<>();
        String adTags = object.optString("ad_tags");
        String beacon = object.optString("beacon");
        String type = object.optString("type");
        int views = object.optInt("views");
        String html = object.optString("content");
        ArrayList<SlideItem> slideItems = new ArrayList<>();

        JSONArray postTags = object.optJSONArray("categories");
        JSONArray postAuthors = object.optJSONArray("authors");
        JSONArray postRelatedContent = object.optJSONArray("related");
        JSONArray slides = object.optJSONArray("slides");

        // When "categories" is missing, postTags is null and the caught exception leaves tags
        // empty. The same holds for authors below.
        try {
            for (int tag = 0; tag < postTags.length(); tag ++) {
                tags.add(postTags.optString(tag));
            }
        } catch (Exception e) {
            // parse error
        }

        try {
            for (int author = 0; author < postAuthors.length(); author ++) {
                try {
                    // The inner try skips an author entry that is not an object and goes on to the
                    // next one.
                    authorStrings.add(postAuthors.optJSONObject(author).optString("name"));
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            // parse error
        }

        if (slides != null) {
            try {
                for (int slide = 0; slide < slides.length(); slide++) {
                    try {
                        SlideItem slideItem = buildSlideItem(slides.optJSONObject(slide));
                        // The position is the index in the slides array, so a skipped slide leaves
                        // a gap. For example, [A, bad, C] gives A position 0 and C position 2.
                        slideItem.setAbsolutePosition(slide);
                        slideItems.add(slideItem);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error parsing slide data");
            }
        }


        //Link
        String link = "";
        try {
            link = object.optJSONObject("link").optString("href");
        } catch (Exception e) {}

        //Short Link
        String shortLink = "";
        try {
            shortLink = object.optJSONObject("short_link").optString("href");
        } catch (Exception e) {}

        //Original Image
        String originalImage = "";
        try {
            // Any missing level of image, original or src yields "". The three sizes below follow
            // the same rule.
            originalImage = object.optJSONObject("image").optJSONObject("original").optString("src");
        } catch (Exception e) {}

        //Thumbnail Image
        String thumbnailImage = "";
        try {
            thumbnailImage = object.optJSONObject("image").optJSONObject("thumbnail").optString("src");
        } catch (Exception e) {}

        String mediumImage = "";
        try {
            mediumImage = object.optJSONObject("image").optJSONObject("medium").optString("src");
        } catch (Exception e) {}

        String largeImage = "";
        try {
            largeImage = object.optJSONObject("image").optJSONObject("large").optString("src");
        } catch (Exception e) {}

        try {
            // Related posts are built recursively. An exception, such as from a null entry, ends
            // the loop but keeps the posts already added.
            for (int related = 0; related < postRelatedContent.length(); related ++) {
                relatedContent.add(buildPostItem(postRelatedContent.optJSONObject(related), true));
            }
        } catch (Exception e) {
        }

        // Arguments must follow the order of PostItem's constructor.
        return new PostItem(id, name, title, date, tags, adTags, authorStrings, views, link, shortLink, html, mainVertical, beacon, originalImage, thumbnailImage, mediumImage, largeImage, type, relatedContent, slideItems);
    }

    /**
     * Returns null when the special event is disabled or the configuration fails to parse.
     * getBoolean and getJSONObject throw when "swipe_post_pages" or "special-event" is absent,
     * which sends control to the catch block.
     */
    public NavigationItem getConfiguratioData(String jsonString) {

        JSONObject jsonObject;
        NavigationItem specialEventItem = null;

        try {
            jsonObject = new JSONObject(jsonString);

            // The carousel flag is set before the special-event lookup, so it keeps this value
            // even if later parsing fails.
            PostListAdapter.isPostCarouselEnabled = jsonObject.getBoolean("swipe_post_pages");

            JSONObject specialEventConfig = jsonObject.getJSONObject("special-event");
            String id = specialEventConfig.optString("key");
            String name = specialEventConfig.optString("name");
            String description = specialEventConfig.optString("copy");
            boolean enabled = specialEventConfig.optBoolean("enabled");

            JSONArray tagArray = specialEventConfig.optJSONArray("tag");
            JSONArray sourceVerticalArray = specialEventConfig.optJSONArray("source_verticals");
            JSONArray primeTagsArray = jsonObject.optJSONArray("prime_tags");

            ArrayList<String> primeTags = new ArrayList<>();

            if (primeTagsArray != null) {
                for (int i = 0; i < primeTagsArray.length(); i++) {
                    primeTags.add(primeTagsArray.getString(i));
                }
            }


            // Replaces the shared static list on each run that reaches this point; a run that
            // fails earlier leaves the previous list.
            MainActivityBaseView.primeTags = primeTags;

            ArrayList<String> tags = new ArrayList<>();

            if (tagArray != null) {
                for (int i = 0; i < tagArray.length(); i++) {
                    tags.add(tagArray.getString(i));
                }
            }

            ArrayList<String> sourceVerticals = new ArrayList<>();

            if (sourceVerticalArray != null) {
                for (int i = 0; i < sourceVerticalArray.length(); i++) {
                    sourceVerticals.add(sourceVerticalArray.getString(i));
                }
            }

            // Tags and source verticals are parsed even when the event is disabled, but only an
            // enabled event produces an item.
            if (enabled) {
                specialEventItem = new NavigationItem(name, id, "", false, "", "");

                // Bundle extras
                Bundle extras = new Bundle();
                // Consumers read these Bundle keys back, so they must stay in step with them.
                extras.putStringArrayList("TAGS", tags);
                extras.putStringArrayList("SOURCE_VERTICALS", sourceVerticals);
                extras.putString("DESCRIPTION", description);

                specialEventItem.setExtraData(extras);
            }

        } catch (JSONException e) {
            // Invalid configuration, clear the cached copy
            Log.e(TAG, "");
            // Any JSONException overwrites the cached remote config with an empty string.
            CentralizedDataStore.storeRemoteConfigInLocalCache("");
        }

        return specialEventItem;
    }

    /**
     * Works like buildPostItems, except that each item also gets the entry's search snippet and
     * has its main vertical set to "Search".
     */
    public ArrayList<PostItem> buildSearchItems(String jsonString) {

        JSONObject jsonObject;
        ArrayList<PostItem> posts = new ArrayList<>();

        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            return posts;
        }

        JSONArray entries = jsonObject.optJSONArray("entries");

        if (entries != null) {

            for (int i = 0; i < entries.length(); i++) {

                PostItem item = buildPostItem(entries.optJSONObject(i), false);
                // The snippet is read from the raw entry, because buildPostItem does not parse it.
                item.setSearchSnippet(entries.optJSONObject(i).optString("search_snippet"));
                item.setMainVertical("Search");

                posts.add(item);

            }
        }

        return posts;
    }

    /**
     * When "image" is absent, the caption, credit and every image source stay "".
     */
    public SlideItem buildSlideItem(JSONObject object) {
        String name = object.optString("name");
        String content = object.optString("content");
        String title = object.optString("title");
        String width = object.optString("width");

        JSONObject subImageObject = object.optJSONObject("image");

        String caption = "";
        String creditTitle = "";
        String creditLink = "";
        String originalChild = "";
        String thumbnailChild = "";
        String mediumChild = "";
        String largeChild = "";

        if (subImageObject != null) {
            caption = subImageObject.optString("caption");
            JSONObject creditObject = subImageObject.optJSONObject("credit");

            // Credit title and link stay "" when there is no credit object.
            if (creditObject != null) {
                creditTitle = creditObject.optString("title");
                creditLink = creditObject.optString("href");
            }

            try {
                originalChild = subImageObject.optJSONObject("original").optString("src");
            } catch (Exception e) {}

            try {
                thumbnailChild = subImageObject.optJSONObject("thumbnail").optString("src");
            } catch (Exception e) {}

            try {
                mediumChild = subImageObject.optJSONObject("medium").optString("src");
            } catch (Exception e) {}

            try {
                largeChild = subImageObject.optJSONObject("large").optString("src");
            } catch (Exception e) {}

        }

        return new SlideItem(name, content, title, width, caption, creditTitle, creditLink, originalChild, thumbnailChild, mediumChild, largeChild);

    }
}
