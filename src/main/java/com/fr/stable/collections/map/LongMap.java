package com.fr.stable.collections.map;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map with keys of type long, such as a cell's column and row packed in one long; it is also the
 * set of its entries, so that it can be walked entry by entry.
 */
public class LongMap<V> extends AbstractSet<LongMap.Entry<V>> {

    /**
     * Each entry repeats its key, so a walk over the entries needs no lookup.
     */
    private final Map<Long, Entry<V>> entries = new HashMap<Long, Entry<V>>();

    /**
     * @return the value of the key, null where there is none
     */
    public V get(long key) {
        Entry<V> entry = entries.get(key);
        return entry == null ? null : entry.value;
    }

    /**
     * Keeps the value under the key, in place of one already there.
     */
    public void put(long key, V value) {
        // A fresh entry each time, so entries already handed out keep the old value.
        entries.put(key, new Entry<V>(key, value));
    }

    public Iterator<Entry<V>> iterator() {
        // Walks in hash order, not in the order of the puts.
        return entries.values().iterator();
    }

    public int size() {
        return entries.size();
    }

    /**
     * A key and its value.
     */
    public static class Entry<V> {
        public final long key;
        public final V value;

        Entry(long key, V value) {
            this.key = key;
            this.value = value;
        }
    }
}
