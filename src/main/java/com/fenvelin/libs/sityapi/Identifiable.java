package com.fenvelin.libs.sityapi;

/**
 * An entity that has an id (paging goes on after the id of the last item received).
 */
public interface Identifiable<T> {
    T getId();
}
