/*
 * Binds SearchResult rows into the search list and turns a tap on a row into an openPost command
 * on the activity's bus. Each holder remembers the position it was last bound to. On click it
 * reads the post collection stored in SearchManager, not the SearchResult list, and passes that
 * position as an index into the collection's entries. Images load through Picasso with a
 * placeholder on failure, and the nested decoration spaces the rows apart.
 */
package com.ixnovan.app.search.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovan.app.MainActivity;
import com.ixnovan.app.R;
import com.ixnovan.app.events.OpenPost;
import com.ixnovan.app.search.SearchManager;
import com.ixnovan.app.search.model.SearchResult;
import com.ixnovan.data.Post;
import com.jalsator.commands.CommandEvent;
import com.jalsator.utils.AppUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchResultsHolder> {

    public static final String DEFAULT_IMAGE = "";
    ArrayList<SearchResult> searchResults;
    public static final String TAG = SearchResultsAdapter.class.getCanonicalName();

    public SearchResultsAdapter(ArrayList<SearchResult> searchResults){
        this.searchResults = searchResults;
    }

    @Override
    public SearchResultsAdapter.SearchResultsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_layout, parent, false);
        return new SearchResultsHolder(v);
    }

    /**
     * Shows the author upper-cased and trimmed, or "---" when blank, and stores the row position
     * in the holder for click handling.
     */
    @Override
    public void onBindViewHolder(final SearchResultsHolder holder, int position) {
        holder.headlineText.setText(searchResults.get(position).getTitle());
        holder.timeText.setText(searchResults.get(position).getTimeText());
        holder.authorText.setText( searchResults.get(position).getAuthor().toUpperCase().trim() );
        if( searchResults.get(position).getAuthor().trim().length() == 0 ){
            holder.authorText.setText( "---" );
        }
        holder.snippetText.setText(searchResults.get(position).getSnippet());
        holder.setItemIndex(position);
        // Whether the load call throws or Picasso's callback reports an error, the row shows the
        // placeholder image.
        try {
            Picasso.with(holder.resultImage.getContext())
                    .load(searchResults.get(position).getImageUri())
                    .into(holder.resultImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // DO NOTHING
                        }
                        @Override
                        public void onError() {
                            holder.resultImage.setImageResource(R.drawable.image_placeholder);
                            Log.e( TAG, "Error with loading image" );
                        }
                    });
        } catch( Exception e ) {
            holder.resultImage.setImageResource(R.drawable.image_placeholder);
        }



    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    /**
     * Holds one row's views; fonts are set once per holder rather than on every bind.
     */
    protected static class SearchResultsHolder extends RecyclerView.ViewHolder {
        public TextView headlineText, snippetText, authorText, timeText;
        public ImageView resultImage, clockImage;
        /**
         * Position from the last bind, used as the index into the post collection entries.
         */
        int position;

        public SearchResultsHolder(final View itemView){
            super(itemView);

            headlineText = (TextView) itemView.findViewById(R.id.search_result_headline_text);
            snippetText = (TextView) itemView.findViewById(R.id.search_result_snippet_text);
            authorText = (TextView) itemView.findViewById(R.id.search_result_author_text);
            timeText = (TextView) itemView.findViewById(R.id.search_result_time_text);
            resultImage = (ImageView) itemView.findViewById(R.id.search_result_image);
            clockImage = (ImageView) itemView.findViewById(R.id.search_result_clock_icon);
            headlineText.setTypeface(AppUtil.applyFont("fonts/faktconpro_semibold.ttf"));
            timeText.setTypeface(AppUtil.applyFont("fonts/FaktSmConPro-Normal.otf"));
            authorText.setTypeface(AppUtil.applyFont("fonts/faktconpro_semibold.ttf"));
            snippetText.setTypeface(AppUtil.applyFont("fonts/Georgia.ttf"));

            // Tapping the image or the whole row opens the same result.
            resultImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchResultsHolder.this.followSearchResult(itemView);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchResultsHolder.this.followSearchResult(itemView);
                }
            });
        }

        /**
         * Puts SearchManager into its loading state, hides the search fragment and tags every post
         * in the current collection with main_vertical "Search". It then posts an openPost command
         * carrying this row's position and the full entry list. Any exception is logged and stops
         * the remaining steps.
         */
        public void followSearchResult(View view){
            try {
                SearchManager.toggleResults( false );
                SearchManager.toggleSpinner( true );
                SearchManager.toggleSearchFragment( (MainActivity) itemView.getContext(), false );
                for(Post post : SearchManager.getCurrentPostCollection().entries){
                    post.main_vertical = "Search";
                }
                ((MainActivity)itemView.getContext()).getBus().post(
                        new CommandEvent(
                                "openPost",
                                new OpenPost(position, SearchManager.getCurrentPostCollection().entries)
                        ));
            } catch( Exception e ){
                Log.e(TAG, "There was a problem with search!");
            }
        }

        public void setItemIndex( int position ){
            this.position = position;
        }

        public int getItemIndex(){
            return this.position;

        }

    }

    /**
     * Adds space pixels to the left, right and bottom of each item; the top offset stays 0, so
     * rows are separated only by the bottom gap.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }
}
