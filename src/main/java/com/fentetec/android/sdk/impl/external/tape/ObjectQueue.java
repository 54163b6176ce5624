/*
 * Declares a queue of typed entries that can be sized, added to, peeked and removed from, with a
 * listener called on add and remove.
 */
package com.fentetec.android.sdk.impl.external.tape;

public interface ObjectQueue<T> {
    int size();

    void add(T entry);

    T peek();

    void remove();

    void setListener(Listener<T> listener);

    interface Listener<T> {
        void onAdd(ObjectQueue<T> queue, T entry);

        void onRemove(ObjectQueue<T> queue);
    }
}
