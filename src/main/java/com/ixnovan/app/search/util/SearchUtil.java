/*
 * Holds shared placeholder search data: one result whose six fields all carry the same placeholder
 * text, and a static list that is filled once, when the class loads, with four results constructed
 * from it.
 */
package com.ixnovan.app.search.util;

import android.text.SpannableString;

import com.ixnovan.app.search.model.SearchResult;

import java.util.ArrayList;

public class SearchUtil 
{
    //  SENTINEL VALUES
    //
    public static final SearchResult PLACEHOLDER_RESULT            = new SearchResult( new SpannableString( "This is a placeholder" ), new SpannableString( "This is a placeholder" ), "This is a placeholder", "This is a placeholder", "This is a placeholder", "This is a placeholder" );
    public static final ArrayList<SearchResult> SENTINEL_SEARCH_RESULTS_LIST = new ArrayList<>();
    
    /**
     * Runs once when the class is first loaded, so the list already holds its four entries before
     * any other code reads it.
     */
    static
    {
        SENTINEL_SEARCH_RESULTS_LIST.add( new SearchResult( PLACEHOLDER_RESULT ) );
        SENTINEL_SEARCH_RESULTS_LIST.add( new SearchResult( PLACEHOLDER_RESULT ) );
        SENTINEL_SEARCH_RESULTS_LIST.add( new SearchResult( PLACEHOLDER_RESULT ) );
        SENTINEL_SEARCH_RESULTS_LIST.add( new SearchResult( PLACEHOLDER_RESULT ) );
    }
}
