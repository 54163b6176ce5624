/*
 * Feeds a list of SlideItem objects into a RecyclerView, one SlideItemView per slide, inflated
 * from slide_item. The view type is the slide's type, and binding hands all rendering to
 * SlideItemView.renderContent. addMoreSlides replaces the shown list and keeps at most 50 items.
 */
package com.calsato.post.slides;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsato.R;
import com.calsato.post.slides.model.SlideItem;

import java.util.ArrayList;

public class SlideListAdapter extends RecyclerView.Adapter<SlideListAdapter.SlideViewHolder>{

    public static final String TAG = SlideListAdapter.class.getCanonicalName();

    /**
     * Holds the constructor's list itself, not a copy, so changes made here also appear in the
     * caller's list.
     */
    ArrayList<SlideItem> currentSlideItems = new ArrayList<>();

    public SlideListAdapter(ArrayList<SlideItem> slideItems) {
        this.currentSlideItems = slideItems;
    }

    /**
     * Replaces rather than appends: 30 new items show 30, while 73 show only the first 50.
     * newItems is read after the clear, so it must not be the same list that was passed to the
     * constructor.
     */
    public void addMoreSlides(ArrayList<SlideItem> newItems) {
        currentSlideItems.clear();
        try {
            if(newItems.size() < 50) {
                currentSlideItems.addAll(newItems);
            } else {
                for(int i = 0 ; i < 50 ; i++) {
                    currentSlideItems.add(newItems.get(i));
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "Too many slides to add");
        }
        // A full refresh is used because every position may have changed.
        notifyDataSetChanged();
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        SlideItemView v = (SlideItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_item, parent, false);
        return new SlideViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SlideViewHolder holder, int pos) {
        SlideItemView slideItemView = (SlideItemView) holder.itemView;
        slideItemView.renderContent(currentSlideItems.get(pos));
        // The tag carries the bound position, for example "Slide number: 4" for the fifth item.
        slideItemView.setTag("Slide number: " + pos);
    }

    @Override
    public void onViewRecycled(SlideViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * An ad row has lost its slide views (SlideItemView empties it), so rows are kept apart by type.
     */
    @Override
    public int getItemViewType(int pos) {
        return currentSlideItems.get(pos).getType().ordinal();
    }

    @Override
    public int getItemCount() {
        return currentSlideItems.size();
    }

    static class SlideViewHolder extends RecyclerView.ViewHolder {
        public SlideViewHolder(View itemView) {
            super(itemView);
        }
    }

}
