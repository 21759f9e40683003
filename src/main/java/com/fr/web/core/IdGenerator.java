package com.fr.web.core;

/**
 * Gives the nodes of a tree ids, one after the other from 1.
 */
public class IdGenerator {

    /**
     * Ids are unique only within one generator; the first one given is 1.
     */
    private int id;

    public int generateId() {
        // Past Integer.MAX_VALUE the next id wraps to a negative number.
        return ++id;
    }
}
