package com.fr.stable;

/**
 * An object that has a name.
 */
public interface Nameable {

    String getName();

    /**
     * Later calls of getName answer with this name.
     */
    void setName(String name);
}
