package com.fr.base;

import java.util.Map;
import java.util.TreeMap;

/**
 * Names a data set together with the values of its parameters, so that the model made with those
 * values is made once: e.g. "orders{customer=Anna}".
 */
public class DsDynamicParamsKey {

    private final String name;
    private final Map parameters;

    public DsDynamicParamsKey(String name, Map parameters) {
        this.name = name;
        // Sorted by key, so the same parameters in any order give the same text. A null map
        // throws.
        this.parameters = new TreeMap(parameters);
    }

    public String toString() {
        return name + parameters;
    }
}
