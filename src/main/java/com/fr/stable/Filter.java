package com.fr.stable;

/**
 * Tells which objects to keep.
 */
public interface Filter<T> {

    /**
     * True keeps the object, false leaves it out.
     */
    boolean accept(T object);
}
