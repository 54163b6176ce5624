/*
 * Search screen that must live in a MainActivity. Typing a term and pressing the keyboard's search
 * action fetches page 1 of 25 results over the network, and the parsed posts fill a vertical
 * RecyclerView under a "Results for" header. A "more" button then requests the following pages for
 * the last term and appends them to the same adapter. Spinner, edit field and button visibility
 * are switched around each request. Attaching the view swaps the toolbar to its search icons and
 * raises the keyboard; detaching restores the landing-page icons, closes the search view and hides
 * the keyboard.
 */
package com.calsato.search;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calsato.CalsatoApplication;
import com.calsato.MainActivity;
import com.calsato.R;
import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.components.middlewear.ResultCallback;
import com.calsato.navigation.MainToolBar;
import com.calsato.network.NetworkRequestController;
import com.calsato.post.PostListAdapter;
import com.calsato.post.model.PostItem;
import com.calsato.tools.ModelParser;
import com.calsato.tools.Util;

import java.util.ArrayList;

public class SearchView extends FrameLayout {
    /**
     * Milliseconds toggleKeyboard(true) waits after requesting focus before it sends the synthetic
     * tap to the edit field.
     */
    private static final int KEYBOARD_RAISE_DELAY = 10;
    /**
     * First-page results of the last search that found anything. It stays null until then, which
     * makes loadCachedSearchItems fetch instead of reuse, and an empty response never overwrites
     * it.
     */
    ArrayList<PostItem> lastSearchItems;
    /**
     * Static, so every SearchView shares it and it outlives this view being detached. It is set on
     * each response to performSearch and read by the "more" button to page the same term.
     */
    public static String lastSearchTerm = "";
    /**
     * Page of the last successful fetch. It starts at 0, is set by performSearch and goes up by
     * one after each successful "more" load. Example: a search sets 1, the button fetches 2,
     * success makes it 2, and the next click fetches 3.
     */
    int lastPageNumber = 0;

    /**
     * Setup the search view and display the search term supplied
     *
     * @param term
     * @param page
     * @param perPage
     */
    public void loadCachedSearchItems(final String term, final int page, final int perPage) {
        // Reuses the cached list when there is one, ignoring page and perPage and labelling it
        // with the term passed in, not the term it was fetched for. Otherwise it runs a full
        // network search.
        if (lastSearchItems == null) {
            performSearch(term, page, perPage);
        } else {
            putItemsOnSearchList(term, lastSearchItems);
        }
    }

    /**
     * Put the items retrieved on the search list and show all items
     *
     * @param searchTerm
     * @param postItems
     */
    private void putItemsOnSearchList(final String searchTerm, ArrayList<PostItem> postItems) {
        // Builds a fresh layout manager and adapter on every call, so pages appended earlier by
        // the "more" button are dropped and the list starts again from postItems.
        findViewById(R.id.search_results_list).setVisibility(View.VISIBLE);
        RecyclerView searchList = (RecyclerView) findViewById(R.id.search_results_list);
        LinearLayoutManager postListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        searchList.setLayoutManager(postListLayoutManager);
        // The term is stored on the shared SEARCH type constant before the adapter is constructed
        // with that type.
        PostListAdapter.PostListAdapterType.SEARCH.setData(searchTerm);
        PostListAdapter postListAdapter = new PostListAdapter(postItems, false, PostListAdapter.PostListAdapterType.SEARCH, "");

        searchList.setAdapter(postListAdapter);
        // The header frame and its text are shown only once results are listed. An empty search
        // never gets here, so they keep whatever state they had.
        findViewById(R.id.search_results_info_frame).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.search_results_text)).setText("Results for '" + searchTerm + "'");
    }

    /**
     * Perform the search of the supplied term, page, perPage parameters and
     * if results are located - dump them on the search list and show them
     *
     * @param searchTerm
     * @param page
     * @param perPage
     */
    public void performSearch(final String searchTerm, final int page, final int perPage) {
        // The keyboard is hidden and the edit field is swapped for the spinner before the request,
        // so the hidden field takes no new input while a response is pending.
        toggleKeyboard(false);
        findViewById(R.id.search_progress_spinner).setVisibility(View.VISIBLE);
        findViewById(R.id.search_edit_field).setVisibility(View.GONE);

        // page and perPage go out as decimal strings; for example, page 1 and perPage 25 become
        // "1" and "25".
        NetworkRequestController.fetchSearchData(searchTerm, page + "", perPage + "", new ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                // Term and page are recorded on any response, empty or not, and the "more" button
                // is shown in both cases, so it can page a term that returned nothing.
                lastSearchTerm = searchTerm;
                lastPageNumber = page;
                findViewById(R.id.search_expander_button).setVisibility(View.VISIBLE);
                ModelParser modelParser = ModelParser.getInstance();
                ArrayList<PostItem> postItems = modelParser.buildSearchItems(response);
                // An empty result brings back the edit field with focus for a new term and leaves
                // the cached list and the results already shown untouched.
                if (postItems.size() == 0) {
                    Util.toast(getResources().getString(R.string.search_not_found) + searchTerm);
                    findViewById(R.id.search_edit_field).setVisibility(View.VISIBLE);
                    findViewById(R.id.search_edit_field).requestFocus();

                } else {
                    lastSearchItems = postItems;
                    putItemsOnSearchList(searchTerm, postItems);
                }
                // The spinner is hidden on both branches. On success the edit field stays hidden
                // while the results show.
                findViewById(R.id.search_progress_spinner).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String message) {
                // Failure leaves lastSearchTerm, lastPageNumber and the cached items unchanged and
                // brings back the edit field for a retry.
                Util.toast(getResources().getString(R.string.search_error_try_again));
                findViewById(R.id.search_edit_field).setVisibility(View.VISIBLE);
                findViewById(R.id.search_progress_spinner).setVisibility(View.GONE);
                findViewById(R.id.search_edit_field).requestFocus();
            }
        });
    }

    /**
     * Set the search view's keyboard visible or hidden
     *
     * @param show
     */
    public void toggleKeyboard(boolean show) {
        // When show is true, the field is focused at once and tapped after a short delay on the
        // global handler. When false, the keyboard is hidden using the window of whichever view
        // has focus.
        if (show) {
            findViewById(R.id.search_edit_field).requestFocus();
            CalsatoApplication.getGlobalHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Simulate a tap on the search field so the keyboard comes up
                    findViewById(R.id.search_edit_field).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    findViewById(R.id.search_edit_field).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, KEYBOARD_RAISE_DELAY);

        } else {
            //Hide the virtual keyboard
            InputMethodManager manager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            // Fall back to a new view when nothing has focus
            View currentFocus = ((MainActivity) getContext()).getCurrentFocus();
            if (currentFocus == null) {
                currentFocus = new View(((MainActivity) getContext()));
            }
            // Hides by window token with no flags. The casts above need the context to be a
            // MainActivity.
            manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Only the XML-inflation constructor exists. Children are looked up by id each time they are
     * used, so the inflated layout must contain every id used here.
     */
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ((MainActivity) getContext()).getMainActivityBaseView().getAppMainToolbar().setToolbarIconSet(MainToolBar.ToolbarIconSet.SEARCH);
        toggleKeyboard(true);
        applyStyles();
        // Focus is set right away here, while the tap posted by toggleKeyboard(true) only runs
        // after KEYBOARD_RAISE_DELAY ms.
        findViewById(R.id.search_edit_field).requestFocus();
        ((EditText) findViewById(R.id.search_edit_field)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The text is read from the field itself rather than from v. The untrimmed text is
                // tracked and searched; trimming is only used for the emptiness check.
                String searchString = ((EditText) findViewById(R.id.search_edit_field)).getText().toString();
                // Only the search IME action is consumed. Returning false for any other action
                // leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (searchString.trim().length() > 0) {
                        AnalyticsManager.getInstance().track(new PageViewTrack("Search:" + searchString));
                        // New searches always start at page 1 with 25 items, the same page size
                        // the "more" button uses.
                        performSearch(searchString, 1, 25);
                    } else {
                        Util.toast(getResources().getString(R.string.search_not_populated));
                    }
                    return true;
                }

                return false;
            }
        });
        findViewById(R.id.search_expander_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden while the load runs and shown again on either success or
                // failure.
                findViewById(R.id.search_more_items_progress_spinner).setVisibility(View.VISIBLE);
                findViewById(R.id.search_expander_button).setVisibility(View.GONE);
                // Requests page lastPageNumber + 1 with a fixed size of 25. lastPageNumber only
                // advances once a response arrives, so a failure keeps it and the next click asks
                // for the same page again.
                NetworkRequestController.fetchSearchData(lastSearchTerm, (lastPageNumber + 1) + "", 25 + "", new ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        lastPageNumber++;
                        findViewById(R.id.search_expander_button).setVisibility(View.VISIBLE);
                        findViewById(R.id.search_more_items_progress_spinner).setVisibility(View.GONE);
                        PostListAdapter adapter = ((PostListAdapter) ((RecyclerView) findViewById(R.id.search_results_list)).getAdapter());
                        // Appends to the adapter set by putItemsOnSearchList; a search that found
                        // nothing set none, and its next page has nothing to add.
                        if (adapter != null) {
                            adapter.addPostItems(ModelParser.getInstance().buildSearchItems(response));
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        findViewById(R.id.search_more_items_progress_spinner).setVisibility(View.GONE);
                        findViewById(R.id.search_expander_button).setVisibility(View.VISIBLE);
                    }
                });

            }
        });

    }

    /**
     * Apply any supported styles to this view
     */
    public void applyStyles() {
        ((EditText) findViewById(R.id.search_edit_field)).setTypeface(Util.applyFont(getResources().getString(R.string.search_field_font)));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((MainActivity) getContext()).getMainActivityBaseView().getAppMainToolbar().setToolbarIconSet(MainToolBar.ToolbarIconSet.LANDING_PAGES);
        ((MainActivity) getContext()).getMainActivityBaseView().toggleSearchView(false);
        toggleKeyboard(false);

    }
}
