package com.fenvelin.libs.memory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list that holds its elements weakly (listeners, mostly): an element nothing else references
 * any more drops out by itself.
 */
public class WeakList<T> {

    private final ArrayList<WeakReference<T>> mItems = new ArrayList<>();

    public synchronized void add(T item) {
        mItems.add(new WeakReference<>(item));
    }

    public synchronized void remove(Object item) {
        Iterator<WeakReference<T>> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            T value = iterator.next().get();
            if (value == null || value.equals(item)) {
                iterator.remove();
            }
        }
    }

    public synchronized boolean contains(Object item) {
        for (WeakReference<T> reference : mItems) {
            T value = reference.get();
            if (value != null && value.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clear() {
        mItems.clear();
    }

    /** The elements still alive, in the order they were added: a copy, safe to iterate. */
    public synchronized ArrayList<T> toArrayList() {
        ArrayList<T> list = new ArrayList<>();
        Iterator<WeakReference<T>> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            T value = iterator.next().get();
            if (value == null) {
                iterator.remove();
            } else {
                list.add(value);
            }
        }
        return list;
    }
}
