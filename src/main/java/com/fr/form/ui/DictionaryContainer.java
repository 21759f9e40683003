package com.fr.form.ui;

import com.fr.data.Dictionary;

import java.util.Map;

/**
 * A widget whose choices come from a dictionary, which may depend on the values of other widgets.
 */
public interface DictionaryContainer {

    Dictionary getDictionary();

    void setDictionary(Dictionary dictionary);

    /**
     * @return the dictionary's parameters mapped to the formulas of their values, e.g. of other
     * widgets; null for none
     */
    Map getDependenceMap();

    void setDependenceMap(Map dependenceMap);
}
