/*
 * Runs a single search screen. The user types a query, and the fragment signs an OAuth request for
 * the search URL, sends it with OkHttp and turns the JSON entries into SearchResult rows in a
 * RecyclerView. Network callbacks arrive off the UI thread, so each view change they make is
 * posted to the shared handler, errors included through notifySearchError. The decoded post
 * collection and the built result list are both stored in SearchManager, and the results adapter
 * reads that collection when a row is tapped. While shown, the fragment hides unrelated menu
 * items, locks the drawer in onResume and unlocks it in onDestroy.
 */
package com.ixnovan.app.search.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnovan.app.MainActivity;
import com.ixnovan.app.R;
import com.ixnovan.app.search.SearchManager;
import com.ixnovan.app.search.callback.ActivityListener;
import com.ixnovan.app.search.model.SearchResult;
import com.ixnovan.data.PostCollection;
import com.ixnovan.data.decoders.PostCollectionJSONDecoder;
import com.jalsator.app.BaseApplication;
import com.jalsator.utils.AppUtil;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

public class SearchFragment extends Fragment implements ActivityListener {

    public static String TAG = SearchFragment.class.getCanonicalName();
    /**
     * Result count passed to SearchManager.getSearchUrl for every search.
     */
    public static int NUMBER_OF_RESULTS_TO_LOAD = 50;
    /**
     * Milliseconds toggleKeyboard waits before simulating the tap that raises the keyboard.
     */
    private static final int KEYBOARD_RAISE_DELAY = 10;

    @Inject
    protected Bus dispatcher;

    /**
     * Shared instance returned by newInstance; it outlives its views, which is why onCreateView
     * can read the previous view's label.
     */
    private static SearchFragment instance;
    /**
     * Built with the fragment, so it posts to the looper of the thread that created the fragment;
     * all UI work from the network callbacks goes through it.
     */
    Handler handler = new Handler();
    /** Raises the keyboard; the network callbacks post it to the handler. */
    final Runnable raiseKeyboard = new Runnable() {
        @Override
        public void run() {
            toggleKeyboard(true);
        }
    };

    EditText searchField;
    TextView searchResultsText;
    RecyclerView searchResults;
    ProgressBar searchSpinner;
    /** The label of the view before this one, which applyResults shows again. */
    CharSequence lastResultsLabel;

    /**
     * Menu from onCreateOptionsMenu, kept so onDetach can restore item visibility.
     */
    Menu menu;
    /**
     * Returns one shared object; the empty argument bundle is attached only when it is first
     * created.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        if (instance == null){
            instance = new SearchFragment();
            instance.setArguments(args);
        }

        return instance;
    }
    /**
     * Runs before each menu display and reapplies the same visibility as onCreateOptionsMenu: of
     * these five items only the close button is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        if (menu != null){
            // If findItem returns null for an id, the NullPointerException is swallowed and the
            // items after it keep their previous visibility.
            try{
                menu.findItem(R.id.search_close_button).setVisible(true);
                menu.findItem(R.id.search_articles_option).setVisible(false);
                menu.findItem(R.id.settingsBtn).setVisible(false);
                menu.findItem(R.id.shareBtn).setVisible(false);
                menu.findItem(R.id.feedbackBtn).setVisible(false);
            } catch (Exception e){
                // Menu item not found
            }
        }

    }

    /**
     * Clears any previous query and blanks the action bar title, then stores the menu and sets
     * item visibility. The action bar calls are wrapped so that a host which is not MainActivity,
     * or a missing bar, does not stop the menu setup.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        if (searchField != null){
            searchField.setText("");
        }
        try{
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("");
            ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e){

        }
        this.menu = menu;
        if (menu != null){
            try{
                menu.findItem(R.id.search_close_button).setVisible(true);
                menu.findItem(R.id.search_articles_option).setVisible(false);
                menu.findItem(R.id.settingsBtn).setVisible(false);
                menu.findItem(R.id.shareBtn).setVisible(false);
                menu.findItem(R.id.feedbackBtn).setVisible(false);
            } catch (Exception e){
                // Menu item not found
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close pops the top back stack entry; other items go to the default handling.
        if (item.getItemId() == R.id.search_close_button){
            this.getActivity().getSupportFragmentManager().popBackStack();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard while the activity is still attached, then unlocks the drawer that
     * onResume locked.
     */
    @Override
    public void onDestroy(){
        toggleKeyboard(false);
        ((MainActivity)getActivity()).lockDrawer(false);
        super.onDestroy();
    }

    /**
     * Shows the search option again and hides close on the stored menu; the other items hidden
     * earlier are not touched here.
     */
    @Override
    public void onDetach(){
        super.onDetach();
        if (menu != null){
            try{
                menu.findItem(R.id.search_close_button).setVisible(false);
                menu.findItem(R.id.search_articles_option).setVisible(true);
            } catch (Exception e){
                // Menu item not found
            }
        }
    }
    /**
     * Both listener callbacks are intentionally empty here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void drawerStateChanged(boolean isOpen){
    }

    /**
     * Rebinds every view field to the new layout each time a view is created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View base = inflater.inflate(R.layout.fragment_search, container, false);
        setHasOptionsMenu(true);
        searchField = (EditText) base.findViewById(R.id.primary_search_field);
        // Must run before searchResultsText is reassigned. On the shared instance it reads the
        // label of the previous view, or null on the first creation.
        lastResultsLabel = searchResultsText == null ? null : searchResultsText.getText();
        searchResultsText = (TextView) base.findViewById(R.id.secondary_search_field);
        searchResults = (RecyclerView) base.findViewById(R.id.search_result_list);
        searchSpinner = (ProgressBar) base.findViewById(R.id.search_spinner);

        // initUI and toggleKeyboard use the fields found above, so they come after the lookups.
        initUI( base );
        toggleKeyboard( true );
        // Replaces any injected bus with the activity's bus.
        this.dispatcher = ((MainActivity)getActivity()).getBus();
        return base;
    }

    /**
     * Configures the list, fonts and field listeners once per view; the decoration adds 20 pixels
     * left, right and below each row.
     */
    private void initUI( final View base ){
        searchResults.setHasFixedSize(true);
        searchResults.setLayoutManager(new LinearLayoutManager(getActivity()));

        searchResults.addItemDecoration(new SearchResultsAdapter.SpacesItemDecoration(20));
        searchResultsText.setTypeface(AppUtil.applyFont(getString(R.string.search_results_font)));
        searchField.setTypeface(AppUtil.applyFont(getString(R.string.search_field_font)));
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Only the keyboard's search action is handled. A query that is blank after trimming,
            // such as three spaces, shows a toast instead of a search, and both outcomes return
            // true so the action counts as consumed.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                   if( searchField.getText().toString().trim().length() > 0 ) {
                       performSearch(searchField.getText().toString());
                   } else {
                       AppUtil.toast( SearchFragment.this.getString( R.string.search_not_populated), 3000 );
                   }
                    handled = true;
                }
                return handled;
            }
        });

        searchField.setFocusable(true);
        searchField.setFocusableInTouchMode(true);
        searchField.setOnTouchListener(new View.OnTouchListener(){
            // Returns false so the EditText still processes the touch after taking focus; the
            // synthetic taps from toggleKeyboard pass through here too.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                searchField.requestFocus();
                return false;
            }
        });

        base.getRootView().getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = base.getRootView().getRootView().getHeight() - base.getRootView().getHeight();
            }
        });

    }

    /**
     * With true, focuses the field and after KEYBOARD_RAISE_DELAY sends a down then up event at
     * (0,0) so the field acts as if tapped. With false, hides the soft input using the focused
     * view's window token, or a new View's token when nothing has focus.
     */
    public void toggleKeyboard( boolean state ){
        if( state ) {
            searchField.requestFocus();
            // Simulate a tap on the field to raise the soft keyboard
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    searchField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, KEYBOARD_RAISE_DELAY);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view == null) {
                view = new View(getActivity());
            }
            imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
        }
    }
    /**
     * Only a zero-length string is rejected here, so whitespace gets searched; the editor listener
     * trims before calling. The URL below is built from the field's current text, not from
     * searchText.
     */
    public void performSearch(String searchText) {
        if(searchText.length() == 0) {
            AppUtil.toast(this.getString( R.string.search_not_populated ), 3000);
        } else {
            AppUtil.makeSearchRecordRequest(searchText);
            // Switches to the loading state before sending: spinner shown, label and keyboard
            // hidden; the field itself is hidden inside the try.
            searchSpinner.setVisibility(View.VISIBLE);
            searchResultsText.setVisibility(View.GONE);
            toggleKeyboard(false);
            final String searchUrl = SearchManager.getSearchUrl( searchField.getText().toString(), NUMBER_OF_RESULTS_TO_LOAD, 1 );
            try {
                searchField.setVisibility(View.GONE);
                // The same consumer signs this request and is installed as the client's
                // interceptor.
                OkHttpOAuthConsumer consumer = AppUtil.obtainConsumer("", "");
                Request signedRequest = (Request) consumer.sign(new Request.Builder()
                                .addHeader("Accept", "application/vnd.bi.v1.full+json")
                                .addHeader("Authorization", "OAuth realm=" + getString(R.string.services_realm))
                                .url(searchUrl)
                                .build()
                ).unwrap();

                // A new client is built for each search, with a 100-second read timeout.
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(new SigningInterceptor(consumer))
                        .readTimeout(100, TimeUnit.SECONDS)
                        .build();


                client.newCall(signedRequest).enqueue(new Callback() {
                    // On network failure, shows the retry message, restores the field and raises
                    // the keyboard again.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        SearchFragment.this.notifySearchError(BaseApplication.getContext().getString(R.string.search_error_try_again));
                        handler.post(raiseKeyboard);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.e(TAG, "Making a request to url: " + call.request().url().toString() );
                        try {
                            JSONObject searchResultsResponse;
                            // A body that is not JSON, or that has no entries array, goes to the
                            // JSONException branch below.
                            String data = response.body().string();
                            searchResultsResponse = new JSONObject(data);

                            final JSONArray entries = searchResultsResponse.getJSONArray("entries");
                            // Stored for the adapter, which opens posts from this collection by
                            // row position.
                            PostCollection postCollection = new PostCollectionJSONDecoder().decode(searchResultsResponse);
                            SearchManager.setCurrentPostCollection(postCollection);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    searchResultsText.setVisibility(View.VISIBLE);
                                    searchSpinner.setVisibility(View.GONE);


                                    // Built on the handler's thread from entries. Each entry has
                                    // its own try, so a bad entry is logged and skipped while the
                                    // rest are kept.
                                    final ArrayList<SearchResult> results = new ArrayList<>();
                                    for (int i = 0; i < entries.length(); i++) {
                                        try {
                                            // Names are joined with a comma and each gets a
                                            // trailing space: ["A", "B"] gives "A , B ". A missing
                                            // or malformed authors array leaves an empty string.
                                            String authors = "";
                                            try{
                                                for(int j = 0; j < entries.getJSONObject(i).getJSONArray("authors").length(); j++) {
                                                    if(j > 0 ) {
                                                        authors += ", ";
                                                    }
                                                    authors += entries.getJSONObject(i).getJSONArray("authors").getJSONObject(j).getString("name") + " ";
                                                }
                                            } catch(JSONException e) {
                                                authors = "";
                                            }

                                            // A missing thumbnail source leaves image as an empty
                                            // string.
                                            String image = "";
                                            try{
                                                image = entries.getJSONObject(i).getJSONObject("image").getJSONObject("thumbnail").getString("src");
                                            } catch (JSONException e ){
                                            }

                                            // published is required, so an entry without it is
                                            // skipped. If it is present but AppUtil.getBIDateStamp
                                            // throws, the time text becomes "0".
                                            String calculateTime = entries.getJSONObject(i).getString("published");
                                            try{
                                                calculateTime = AppUtil.getBIDateStamp(calculateTime);
                                            } catch ( Exception e ){
                                                calculateTime = "0";
                                            }
                                            // The snippet's HTML is reduced to plain text before
                                            // highlighting; both snippet and title go through
                                            // AppUtil.colorizeWordBackground with the field text
                                            // and "EE00EE".
                                            results.add(new SearchResult(
                                                    AppUtil.colorizeWordBackground( Html.fromHtml(entries.getJSONObject(i).getString("search_snippet")).toString(), searchField.getText().toString(), "EE00EE" ),
                                                    AppUtil.colorizeWordBackground( entries.getJSONObject(i).getString("title"), searchField.getText().toString(), "EE00EE" ),
                                                    authors,
                                                    entries.getJSONObject(i).getString("title"),
                                                    image,
                                                    calculateTime
                                            ) );
                                        } catch (JSONException e) {
                                            Log.e(SearchFragment.TAG, "There was an error parsing search results: " + e.toString() );
                                        }
                                    }
                                    // When no entry survives (an empty array, or all skipped),
                                    // this shows the error toast with the query appended, a No
                                    // Results label and the keyboard. In either case the list and
                                    // SearchManager receive the new, possibly empty, results.
                                    if( results.size() == 0 ) {
                                        SearchFragment.this.notifySearchError(BaseApplication.getContext().getString(R.string.search_error_try_again) + searchField.getText().toString());
                                        searchResultsText.setText("No Results for \"" + SearchFragment.this.searchField.getText().toString() + "\"");
                                        toggleKeyboard( true );
                                    } else {
                                        searchResultsText.setText("Results for \"" + SearchFragment.this.searchField.getText().toString() + "\"");
                                    }
                                    SearchManager.setCurrentSearchResults(results);
                                    searchResults.setAdapter(new SearchResultsAdapter(results));
                                    searchResults.getAdapter().notifyDataSetChanged();

                                }
                            });

                        }catch( JSONException e ) {
                            // The whole response failed to parse. The message falls back to an
                            // empty string if the activity is gone, so the field is still
                            // restored.
                            Log.e(TAG, "There was an error parsing search results: " + e.toString() );
                            String value = "";
                            try {
                                value = SearchFragment.this.getActivity().getString(R.string.search_error_try_again);
                            } catch ( Exception f ) {

                            }

                            SearchFragment.this.notifySearchError( value );
                            handler.post(raiseKeyboard);
                        }
                    }
                });
            } catch ( OAuthMessageSignerException e ) {
                // Signing failures are only logged, and the request is not sent.
                Log.e( TAG, "ERROR: Failed to sign oAuth");
            } catch ( OAuthExpectationFailedException e ) {
                Log.e(TAG, "ERROR: oAuth Expectation failed!");
            } catch ( OAuthCommunicationException e ) {
                Log.e(TAG, "ERROR: Failed tp communicate with oAuth server!");
            }
        }
    }

    /**
     * Can be called from any thread because the work is posted. It toasts the message for 6000 ms,
     * hides the spinner, and shows an emptied search field.
     */
    public void notifySearchError( final String error ){
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtil.toast(error, 6000);
                searchSpinner.setVisibility(View.GONE);
                searchField.setText("");
                searchField.setVisibility(View.VISIBLE);
            }
        });
    }

    public void toggleResults( boolean status ){
        if( status ){
            searchResults.setVisibility(View.VISIBLE);
        } else {
            searchResults.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the results label and the search field together.
     */
    public void toggleSearchUI( boolean state ){
        if (state){
            searchResultsText.setVisibility(View.VISIBLE);
            searchField.setVisibility(View.VISIBLE);
        } else {
            searchResultsText.setVisibility(View.GONE);
            searchField.setVisibility(View.GONE);
        }
    }

    public void toggleSpinner( boolean status ){
        if( status ){
            searchSpinner.setVisibility(View.VISIBLE);
        } else {
            searchSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list with a new adapter over results, under the label they had.
     */
    public void applyResults( ArrayList<SearchResult> results ){
        // lastResultsLabel is null for the first view, which leaves the label empty.
        searchResultsText.setText(lastResultsLabel);
        searchResults.setAdapter(new SearchResultsAdapter(results));
        searchResults.getAdapter().notifyDataSetChanged();
    }

    /**
     * Runs each time the screen returns: reapplies the blank title, shows the up arrow and locks
     * the drawer until onDestroy.
     */
    @Override
    public void onResume(){
        super.onResume();
        try{
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("");
        } catch (Exception e){
        }
        ((MainActivity)getActivity()).showActionBarArrow();
        ((MainActivity)getActivity()).lockDrawer(true);
    }
}
