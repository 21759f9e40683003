package com.fr.data.impl;

import java.util.HashMap;

/**
 * The groups of one column of a data set, by the group they fall in in the columns before it: the
 * key joins the values of those groups ("" for the first column).
 */
public class GroupColumnMap extends HashMap<String, GroupList> {
}
