package com.fr.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;

/**
 * Picks the choices of a widget that match what the user typed, a page of them at a time.
 */
public interface DataFilter {

    /**
     * Puts into the data the choices, as {value, text}, that match the filter text: those of the
     * dictionary where there is one, else those of the input data.
     *
     * @param start       how many matches to skip
     * @param limit       how many to put at most, 0 for all
     * @param filter      the text typed, null to match all
     * @param removeRepeat true to put a choice only once
     */
    void filterAndPutData(Calculator calculator, JSONArray data, int start, int limit, String filter,
                          boolean removeRepeat, Dictionary dictionary, JSONArray inputData) throws Exception;

    /**
     * As the other, where the filter text holds several values parted by the separator.
     */
    void filterAndPutData(Calculator calculator, JSONArray data, int start, int limit, String filter,
                          boolean removeRepeat, Dictionary dictionary, JSONArray inputData, String separator) throws Exception;
}
