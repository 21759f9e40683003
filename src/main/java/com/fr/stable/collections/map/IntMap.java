package com.fr.stable.collections.map;

import java.util.HashMap;
import java.util.Map;

/**
 * A map with keys of type int, such as the index of a sheet.
 */
public class IntMap<V> {

    /**
     * The number of keys the map holds.
     */
    public int size;

    private final Map<Integer, V> values = new HashMap<Integer, V>();

    /**
     * @return the value of the key, null where there is none
     */
    public V get(int key) {
        // Null both for a key never put and for one put with null.
        return values.get(key);
    }

    /**
     * Keeps the value under the key, in place of one already there.
     */
    public void put(int key, V value) {
        if (!values.containsKey(key)) {
            // Counts only new keys, also one put with null; nothing removes, so size only grows.
            size++;
        }
        values.put(key, value);
    }
}
