package com.fr.stable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map that keeps its keys in the order they were put, and gives its entries by that order.
 */
public class ListMap<K, V> extends LinkedHashMap<K, V> {

    /**
     * Holds the keys in first-put order so entries can be reached by index; every removal must go
     * through remove or clear here to keep the two in step.
     */
    private final List<K> keys = new ArrayList<K>();

    public V put(K key, V value) {
        // Putting a key again replaces its value but keeps its index.
        if (!containsKey(key)) {
            keys.add(key);
        }
        return super.put(key, value);
    }

    public V remove(Object key) {
        keys.remove(key);
        return super.remove(key);
    }

    public void clear() {
        keys.clear();
        super.clear();
    }

    /**
     * @return the key put index-th (from 0)
     */
    public K getKeyByIndex(int index) {
        return keys.get(index);
    }

    /**
     * @return the value of the key put index-th (from 0)
     */
    public V getByIndex(int index) {
        // An index out of range throws IndexOutOfBoundsException.
        return get(keys.get(index));
    }
}
