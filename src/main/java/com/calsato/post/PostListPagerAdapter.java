/*
 * Pager adapter that gives each PostItem a full page. instantiateItem inflates a PostItemView,
 * adds it to the pager, renders the post and returns the view itself as the page key, which
 * isViewFromObject matches by identity and destroyItem removes.
 */
package com.calsato.post;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsato.R;
import com.calsato.post.model.PostItem;

import java.util.ArrayList;

/**
 * This is the pagerAdapter class, this is for instantiating the pagerview
 */

public class PostListPagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<PostItem> postItems;

    public PostListPagerAdapter(Context context, ArrayList<PostItem> postItems){
        // Held by reference, and getPostItems returns that same list, so the page count follows
        // any changes to it.
        this.postItems = postItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return postItems.size();
    }

    public ArrayList<PostItem> getPostItems() {
        return postItems;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        PostItemView layout = (PostItemView) inflater.inflate(R.layout.post_view, collection, false);
        // Attached to the pager before rendering, so the post is rendered into a view that is
        // already in the hierarchy.
        collection.addView(layout);
        layout.renderPost(postItems.get(position));
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((PostItemView) view);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) postItems.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
