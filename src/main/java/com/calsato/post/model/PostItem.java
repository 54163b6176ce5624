/*
 * Model for one feed entry: a post, or an ad or marker item built from a type string alone.
 * Identity rests on name: equals compares names and hashCode uses name length, so ad items get a
 * random name to stay distinct. toJSON rebuilds a nested JSON object, recursing into related posts
 * and slide items. The static isPostPrime methods test categories against
 * MainActivityBaseView.primeTags.
 */
package com.calsato.post.model;

import android.util.Log;

import com.calsato.components.middlewear.Callback;
import com.calsato.main.MainActivityBaseView;
import com.calsato.post.slides.model.SlideItem;
import com.calsato.tools.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostItem {
    public static final String AD = "AD";
    public static final String TAG = "TAG";
    public static final String EXPANDER = "EXPANDER";
    /**
     * Length of the random name given to AD items.
     */
    private static int AD_HASH_SIZE = 10;
    private String id = "";
    private String name = "";
    private String title = "";
    private String published = "";
    /**
     * Checked for null only in containsCategory; isPostPrime and toJSON iterate it directly.
     */
    private HashSet<String> categories;
    private String adTags;
    private ArrayList<String> authors;
    private int views;
    private String link;
    private String shortLink;
    private String content;
    private String mainVertical;
    private String beacon;
    private String imageOriginal;
    private String imageMedium;
    private String imageLarge;
    private String imageThumbnail;
    private String type;
    private ArrayList<SlideItem> slideItems;
    private ArrayList<PostItem> relatedItems;
    // Used to store snippets returned for post matches from search results
    private String searchSnippet;
    /**
     * Stays -1 until setAbsoluteIndex is called.
     */
    int absoluteIndex = -1;
    private boolean isRelated = false;
    /**
     * Set true by the AD constructor or by setAsAd; not written by toJSON.
     */
    private boolean isAd = false;

    /**
     * Shallow copy: the category, author, slide and related collections are shared with p.
     * searchSnippet, absoluteIndex, isRelated and isAd are not copied, so the copy starts with
     * their defaults.
     */
    public PostItem(PostItem p) {
        this.id = p.id;
        this.name = p.name;
        this.title = p.title;
        this.published = p.published;
        this.categories = p.categories;
        this.adTags = p.adTags;
        this.authors = p.authors;
        this.views = p.views;
        this.link = p.link;
        this.shortLink = p.shortLink;
        this.content = p.content;
        this.mainVertical = p.mainVertical;
        this.beacon = p.beacon;
        this.imageOriginal = p.imageOriginal;
        this.imageMedium = p.imageMedium;
        this.imageLarge = p.imageLarge;
        this.imageThumbnail = p.imageThumbnail;
        this.type = p.type;
        this.slideItems = p.slideItems;
        this.relatedItems = p.relatedItems;
    }

    /**
     * type must be non-null. Non-AD items keep the empty name, so any two of them compare equal.
     * Their collections stay null, so toJSON stops at its first loop.
     */
    public PostItem(String type) {
        this.type = type;
        if (type.equals(AD)) {
            // The random name gives each ad its own identity under name-based equals.
            this.name = Util.generateRandomString(AD_HASH_SIZE);
            this.isAd = true;
        }
    }

    /**
     * Stores every argument as given, with no copying or null checks.
     */
    public PostItem(String id, String name, String title, String published,
            HashSet<String> categories, String adTags, ArrayList<String> authors, int views,
            String link, String shortLink, String content, String mainVertical, String beacon,
            String imageOriginal, String imageThumbnail, String imageMedium, String imageLarge,
            String type, ArrayList<PostItem> relatedItems, ArrayList<SlideItem> slideItems) {
        super();
        this.id = id;
        this.name = name;
        this.title = title;
        this.published = published;
        this.categories = categories;
        this.adTags = adTags;
        this.authors = authors;
        this.views = views;
        this.link = link;
        this.shortLink = shortLink;
        this.content = content;
        this.mainVertical = mainVertical;
        this.beacon = beacon;
        this.imageOriginal = imageOriginal;
        this.imageMedium = imageMedium;
        this.imageLarge = imageLarge;
        this.imageThumbnail = imageThumbnail;
        this.type = type;
        this.slideItems = slideItems;
        this.relatedItems = relatedItems;
    }

    public void setSearchSnippet(String snippet) {
        this.searchSnippet = snippet;
    }

    public String getLink() {
        try {
            // Rewrites the stored link itself, so later reads see the www host. A null link is
            // logged and returned as null.
            this.link = this.link.replace("api.ixnovan", "www.ixnovan");
        } catch (Exception ex) {
            Log.e("TAG", "Error replacing link: " + ex.toString());
        }
        return link;
    }

    public String getAdTags() {
        return adTags;
    }

    public ArrayList<String> getAuthors() {
        return authors;
    }

    public HashSet<String> getCategories() {
        return categories;
    }

    public int getViews() {
        return views;
    }

    public String getBeacon() {
        return beacon;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getMainVertical() {
        return mainVertical;
    }

    public String getName() {
        return name;
    }

    public String getPublished() {
        return published;
    }

    public String getShortLink() {
        return shortLink;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAd() {
        return isAd;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public String getImageOriginal() {
        return imageOriginal;
    }

    public String getImageThumbnail() {
        return imageThumbnail;
    }

    public void setAsAd(boolean ad) {
        this.isAd = ad;
    }

    public String getType() {
        return type;
    }

    public void setAbsoluteIndex(int idx) {
        absoluteIndex = idx;
    }


    public int getAbsoluteIndex() {
        return absoluteIndex;
    }

    public ArrayList<SlideItem> getSlideItems() {
        return slideItems;
    }

    public void setSlideItems(ArrayList<SlideItem> slideItems) {
        this.slideItems = slideItems;
    }

    public ArrayList<PostItem> getRelatedItems() {
        return relatedItems;
    }

    public void setRelatedItems(ArrayList<PostItem> relatedItems) {
        this.relatedItems = relatedItems;
    }

    public String getSearchSnippet() {
        return searchSnippet;
    }

    public void setMainVertical(String mainVertical) {
        this.mainVertical = mainVertical;
    }

    public void setRelated(boolean isRelated) {
        this.isRelated = isRelated;
    }

    public boolean isRelated() {
        return isRelated;
    }

    public void setContent(String content){
        this.content = content;
    }

    @Override
    public String toString() {
        // Name is used as the text form, so ad items print their random name.
        return getName();
    }

    public JSONObject toJSON() {
        JSONObject rootJsonObject = new JSONObject();
        try {
            // putOpt skips null values, so null fields are left out rather than written as JSON
            // null.
            rootJsonObject.putOpt("id", this.id);
            rootJsonObject.putOpt("name", this.name);
            rootJsonObject.putOpt("content", getContent());
            rootJsonObject.putOpt("title", this.title);
            rootJsonObject.putOpt("main_vertical", this.mainVertical);
            rootJsonObject.putOpt("published", this.published);
            // The subtitle and branding color are fixed values, not model fields.
            rootJsonObject.putOpt("subtitle", "");
            rootJsonObject.putOpt("ad_tags", this.adTags);
            rootJsonObject.putOpt("beacon", this.beacon);
            // views is an int, so it is always written, 0 included.
            rootJsonObject.putOpt("views", this.views);
            rootJsonObject.putOpt("type", this.type);
            //Link Object
            JSONObject linkedObject = new JSONObject();
            // getLink also rewrites this.link as a side effect.
            linkedObject.put("href", getLink());
            linkedObject.put("rel", "self");
            linkedObject.put("title", this.title);
            linkedObject.put("short_link", this.shortLink);
            rootJsonObject.put("link", linkedObject);
            // short_link appears both inside link and as its own object with an href key.
            rootJsonObject.put("short_link", new JSONObject().put("href", this.shortLink));
            //Branding Object
            JSONObject brandingObject = new JSONObject();
            brandingObject.putOpt("color", "#FFFFFF");
            rootJsonObject.putOpt("branding", brandingObject);
            // The arrays are attached only after their loops. A null categories, authors, slides
            // or related list throws mid-way, and the catch then returns the object without that
            // array or any later field.
            JSONArray verticals = new JSONArray();
            JSONArray authors = new JSONArray();
            JSONArray categories = new JSONArray();
            JSONArray slides = new JSONArray();
            JSONArray related = new JSONArray();
            //image object
            JSONObject imageObject = new JSONObject();
            //Add categories
            for (String category  : this.categories) {
                categories.put(category);
            }
            //Add authors
            for (String author : this.authors) {
                JSONObject authorObject = new JSONObject();
                authorObject.put("name", author);
                authors.put(authorObject);
            }
            //Add vertical
            verticals.put(this.mainVertical);
            //Add categories
            rootJsonObject.put("categories", categories);
            //Add authors
            rootJsonObject.put("authors", authors);
            //Add verticals
            rootJsonObject.put("vertical", verticals);
            //Add image object
            imageObject.put("original", new JSONObject().put("src", this.imageOriginal));
            // Each image size becomes an object with a src key. JSONObject.put with a null URL
            // removes the key, leaving an empty object.
            imageObject.put("medium", new JSONObject().put("src", this.imageMedium));
            imageObject.put("large", new JSONObject().put("src", this.imageLarge));
            imageObject.put("thumbnail", new JSONObject().put("src", this.imageThumbnail));
            rootJsonObject.put("image", imageObject);
            //Add slides
            for (SlideItem slide : this.slideItems) {
                // SlideItem.toJSON supplies each slide's object.
                slides.put(slide.toJSON());
            }
            rootJsonObject.put("slides", slides);
            //Add related
            for (PostItem relatedItem : this.relatedItems) {
                // Related posts serialize recursively, including their own related lists.
                related.put(relatedItem.toJSON());
            }
            // Save slides and related to json from post model
            rootJsonObject.put("slides", slides);
            rootJsonObject.put("related", related);
        } catch (Exception ex) {
            // Only the message is logged; the partly built object is still returned.
            Log.e("TAG", ex.getMessage());
        }
        return rootJsonObject;
    }

    public boolean containsCategory(String category) {
        // Null categories count as no match instead of throwing.
        if (this.categories != null) {
            return this.categories.contains(category);
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Two items are equal when their names match. obj must be a PostItem and this item's name
        // non-null.
        return this.name.equals(((PostItem) obj).getName());
    }

    @Override
    public int hashCode() {
        // Uses only the name length, which keeps equal names hashing equally; e.g. "abc" and "xyz"
        // both give 3.
        return this.name.length();
    }

    /**
     * Returns an AtomicBoolean that callers read with get(). A category matches when primeTags
     * contains it exactly, or when the lowercase text of primeTags.toString() contains the
     * lowercase category. So "Beta", and even "et", match a tag beta that appears in that text.
     * The callback, if given, runs once and synchronously on the first match, and not at all
     * otherwise. Null categories throw.
     */
    public static AtomicBoolean isPostPrime(PostItem postItem, Callback<Boolean> callback) {
        AtomicBoolean isPrime = new AtomicBoolean(false);
        for (String category : postItem.getCategories()) {
            // The loop breaks at the first match, so later categories are never checked.
            if (MainActivityBaseView.primeTags.contains(category) || MainActivityBaseView.primeTags
                    .toString()
                    .toLowerCase()
                    .contains(category.toLowerCase())) {
                if(callback != null) {
                    callback.onExecute(true);
                }
                isPrime.set(true);
                break;
            }
        }
        return isPrime;
    }

    /**
     * Same test as the overload above, without a callback.
     */
    public static AtomicBoolean isPostPrime(PostItem postItem) {
        AtomicBoolean isPrime = new AtomicBoolean(false);
        for (String category : postItem.getCategories()) {
            if (MainActivityBaseView.primeTags.contains(category) || MainActivityBaseView.primeTags
                    .toString()
                    .toLowerCase()
                    .contains(category.toLowerCase())) {
                isPrime.set(true);
                break;
            }
        }
        return isPrime;
    }
}
