package com.fr.base;

import java.io.Serializable;

/**
 * A typed key of an attribute; its name is the key's text.
 */
public class Key<V> implements Serializable {

    private final String name;

    /**
     * No equals or hashCode here: two keys of the same name are different keys unless they are the
     * same object.
     */
    public Key(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
