package com.jalsator.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;

import java.util.ArrayList;

/**
 * PagerAdapter that makes use of an ArrayList for data storage
 *
 * @param <T>
 */
public abstract class ArrayListFragmentStatePagerAdapter<T> extends FragmentStatePagerAdapter {

    /**
     * Mutators change m_items under this lock. While m_notifyOnChange is true, they call
     * notifyDataSetChanged afterwards, outside the lock.
     */
    protected final Object m_syncLock = new Object();
    protected boolean m_notifyOnChange;
    protected ArrayList<T> m_items;
    protected LayoutInflater m_inflater;
    protected Context m_context;
    protected int m_resourceID;

    public ArrayListFragmentStatePagerAdapter(FragmentManager p_fragmentMgr) {
        this(p_fragmentMgr, new ArrayList<T>());
    }

    public ArrayListFragmentStatePagerAdapter(FragmentManager p_fragmentMgr, Context p_context) {
        this(p_fragmentMgr, p_context, new ArrayList<T>());
    }

    public ArrayListFragmentStatePagerAdapter(FragmentManager p_fragmentMgr, ArrayList<T> p_items) {
        this(p_fragmentMgr, null, p_items);
    }

    public ArrayListFragmentStatePagerAdapter(FragmentManager p_fragmentMgr, Context p_context, int p_resourceID) {
        this(p_fragmentMgr, p_context, p_resourceID, new ArrayList<T>());
    }

    public ArrayListFragmentStatePagerAdapter(FragmentManager p_fragmentMgr, Context p_context, ArrayList<T> p_items) {
        this(p_fragmentMgr, p_context, 0, p_items);
    }

    public ArrayListFragmentStatePagerAdapter(FragmentManager p_fragmentMgr, Context p_context, int p_resourceID, ArrayList<T> p_items) {
        super(p_fragmentMgr);

        m_context = p_context;
        // The list is kept as given, so edits the caller makes to it show up here without any
        // notification.
        m_items = p_items;

        // m_inflater is set only when a context is given and stays null otherwise.
        if (p_context != null) {
            m_inflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        m_notifyOnChange = true;
        m_resourceID = p_resourceID;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return m_items == null ? 0 : m_items.size();
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object
     *            The object to add at the end of the array.
     */
    public boolean add(T object) {
        boolean success;
        synchronized (m_syncLock) {
            success = m_items.add(object);
        }
        // Notifies only when the list actually changed.
        if (success && m_notifyOnChange)
            notifyDataSetChanged();

        return success;
    }

    /**
     * Adds the specified object at the specified index in the array.
     *
     * @param index
     *            The position at which to insert the object.
     * @param object
     *            The object to add.
     */
    public void add(int index, T object) {
        synchronized (m_syncLock) {
            m_items.add(index, object);
        }
        if (m_notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection
     *            The Collection to add at the end of the array.
     */
    public Boolean addAll(ArrayList<T> collection) {
        Boolean success = false;
        synchronized (m_syncLock) {
            success = m_items.addAll(collection);
        }
        // Notifies even when the collection was empty and nothing was added.
        if (m_notifyOnChange)
            notifyDataSetChanged();
        return success;
    }

    /**
     * Adds the specified Collection at the specified index in the data.
     *
     * @param collection
     *            The Collection to add in the data.
     */
    public Boolean addAll(int index, ArrayList<T> collection) {
        Boolean success;
        synchronized (m_syncLock) {
            success = m_items.addAll(index, collection);
        }
        if (success && m_notifyOnChange)
            notifyDataSetChanged();

        return success;
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (m_syncLock) {
            m_items.clear();
        }

        if (m_notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Replace all data
     */
    public void setData(ArrayList<T> p_value) {
        // Runs outside the lock and always notifies, whatever m_notifyOnChange says. The new items
        // are copied first, as p_value may be m_items itself, which the clear empties.
        ArrayList<T> items = new ArrayList<T>( p_value );
        m_items.clear();
        m_items.addAll( items );
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so direct edits to it skip notification.
     */
    public ArrayList<T> getItems() {
        return m_items;
    }

    /**
     * Remove a child item from the data
     */
    public T remove( int p_index ) {
        T object;
        synchronized (m_syncLock) {
            object = this.m_items.remove( p_index );
        }

        // A bad index throws before this point. A null element is removed without a notification.
        if (object != null && m_notifyOnChange)
            notifyDataSetChanged();

        return object;

    }

}
