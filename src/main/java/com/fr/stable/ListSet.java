package com.fr.stable;

import java.util.ArrayList;

/**
 * A list that holds each element once, in the order they were first added.
 */
public class ListSet<E> extends ArrayList<E> {

    /**
     * @return false, adding nothing, where the list holds the element already
     */
    public boolean add(E element) {
        // Compares with equals over the whole list, so each add scans its length.
        return !contains(element) && super.add(element);
    }
}
