package com.fr.stable;

/**
 * An object that can be copied.
 */
public interface FCloneable extends Cloneable {

    /**
     * This is public, where Object.clone is protected, so copies can be made through the
     * interface.
     */
    Object clone() throws CloneNotSupportedException;
}
