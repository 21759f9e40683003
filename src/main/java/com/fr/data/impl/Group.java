package com.fr.data.impl;

import com.fr.cache.list.IntList;

/**
 * A group of rows of a data set: the value they share and their indexes.
 */
public class Group {

    private final Object value;
    private final IntList array;

    /**
     * The list is kept as given, not copied, so later changes to it show in the group.
     */
    public Group(Object value, IntList array) {
        this.value = value;
        this.array = array;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return the rows of the group, null where it has none recorded
     */
    public IntList getArray() {
        return array;
    }
}
