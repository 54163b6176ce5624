package com.jalsator.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * ListAdapter that makes use of an ArrayList for data storage; subclasses build the rows.
 *
 * @param <T>
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected ArrayList<T> m_items;
    protected Context m_context;

    public ArrayListAdapter(Context p_context, int p_resourceID, ArrayList<T> p_items) {
        m_context = p_context;
        // The list is kept as given, so edits the caller makes to it show up here after
        // notifyDataSetChanged.
        m_items = p_items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return m_items == null ? 0 : m_items.size();
    }

    @Override
    public T getItem(int p_position) {
        return m_items.get(p_position);
    }

    @Override
    public long getItemId(int p_position) {
        return p_position;
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection
     *            The Collection to add at the end of the array.
     */
    public boolean addAll(ArrayList<T> collection) {
        boolean success = m_items.addAll(collection);
        notifyDataSetChanged();
        return success;
    }

    /**
     * Returns the live list, so direct edits to it skip notification.
     */
    public ArrayList<T> getItems() {
        return m_items;
    }

}
