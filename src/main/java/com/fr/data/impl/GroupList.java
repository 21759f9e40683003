package com.fr.data.impl;

import java.util.ArrayList;

/**
 * The groups ({@link Group}) a column's rows make under one group of the columns before it.
 */
public class GroupList {

    /**
     * A raw list: callers add Group objects, and nothing here checks their type.
     */
    private final ArrayList g = new ArrayList();

    /**
     * @return the groups, in their order; add to it to add a group
     */
    public ArrayList getG() {
        return g;
    }
}
