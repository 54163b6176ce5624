/*
 * Caches small app data in the default SharedPreferences: landing-page fetch timestamps,
 * landing-page post data, the remote config string and, per collection, the set of its post names.
 * Keys are the identifier with "-page" or "-posts" appended, "remoteConfigKey", or the collection
 * name as given, all in the same preferences file. Every write uses commit, which writes to disk
 * synchronously on the calling thread.
 */
package com.calsato.persistence;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calsato.CalsatoApplication;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.navigation.model.NavigationItem;
import com.calsato.post.model.PostItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CentralizedDataStore {
    /**
     * Milliseconds: 20 seconds.
     */
    public static final int LANDING_PAGE_CACHE_TIME = 20000;

    /**
     * Each call records the current time, so the answer says whether the previous call for this
     * identifier was within 20 s. Example: first call at t=0 gives false (no stamp), a call at
     * t=15000 gives true, and one at t=40000 gives false, since 25000 > 20000.
     */
    public static boolean canLandingPageBeFetchedFromCache(String identifier) {
        String key = identifier + "-page";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        String timestamp = sharedPref.getString(key, "");
        // The time is written before the check, so every call restarts the window, whether or not
        // the cache is used.
        editor.putString(key, System.currentTimeMillis() + "");
        editor.commit();

        if (timestamp.equals(""))
            return false;

        long cachedTime = Long.parseLong(timestamp);
        // abs counts a stamp in the future, such as after the clock was set back, as within the
        // window too.
        if (Math.abs(System.currentTimeMillis() - cachedTime) <= LANDING_PAGE_CACHE_TIME)
            return true;

        return false;
    }

    public static String obtainLandingPagePostsFromLocalCache(String identifier, ResultCallback<NavigationItem> callback) {
        String key = identifier + "-posts";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext());

        // Empty string when nothing was stored for the identifier.
        return sharedPref.getString(key, "");
    }

    public static void storeLandingPagePostsInLocalCache(String identifier, String data) {
        String key = identifier + "-posts";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext());

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, data);
        editor.commit();
    }
    
    public static void storeRemoteConfigInLocalCache(String value) {
        String key = "remoteConfigKey";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext());

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String obtainRemoteConfigInLocalCache() {
        String key = "remoteConfigKey";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext());

        return sharedPref.getString(key, "");
    }
    
    public static void storePostInLocalCache(String coll, String post) {
    }

    /**
     * Only the posts' names are kept, in a HashSet, so duplicate names collapse into one entry and
     * order is lost; a new set replaces the old one under coll.
     */
    public static void storePostCollectionInLocalCache(String coll, ArrayList<PostItem> posts) {
        Set<String> set = new HashSet<String>();
        for(PostItem post : posts){
            String key = post.getName();
            String data = post.toJSON().toString();

            set.add(key);
            storePostInLocalCache(key, data);
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet(coll, set);
        editor.commit();
    }

    public static PostItem obtainPostFromLocalCache(String identifier, ResultCallback<PostItem> callback){
        return null;
    }

    public static ArrayList<PostItem> obtainPostCollectionFromLocalCache(String identifier){
        ArrayList<PostItem> ret = new ArrayList<>();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext());
        // A collection never stored yields an empty set.
        Set<String> keys = sharedPref.getStringSet(identifier, new HashSet<String>());

        if(keys != null) {
            for (String key : keys)
                ret.add(obtainPostFromLocalCache(key, null));
        }

        return ret;
    }

}
