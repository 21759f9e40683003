package com.fr.stable;

import java.util.LinkedHashMap;

/**
 * A map that keeps its keys in the order they were put.
 */
public class ListMap<K, V> extends LinkedHashMap<K, V> {
}
