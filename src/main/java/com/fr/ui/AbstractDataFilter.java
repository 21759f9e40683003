package com.fr.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * The base of the filters: the page asked for and the text typed, and the matching they share.
 * A filter takes the filter text as one value unless it reads a separator.
 */
public abstract class AbstractDataFilter implements DataFilter {

    /** How many matches to skip. */
    protected int start;
    /** How many matches to put at most, 0 for all. */
    protected int limit;
    /** The text typed, null to match all. */
    protected String filter;

    /**
     * Puts into the list the items of the input data that match this filter's text.
     */
    public abstract void filterAndPut(JSONArray list, JSONArray inputData, HttpServletRequest req) throws Exception;

    /**
     * Filters a separated text as one value, the separator left out.
     */
    public void filterAndPutData(Calculator calculator, JSONArray data, int start, int limit, String filter,
                                 boolean removeRepeat, Dictionary dictionary, JSONArray inputData, String separator) throws Exception {
        // The separator is ignored here, so the whole filter text is matched as one value.
        filterAndPutData(calculator, data, start, limit, filter, removeRepeat, dictionary, inputData);
    }

    /**
     * @throws UnsupportedOperationException for a filter that reads only separated texts
     */
    public void filterAndPutData(Calculator calculator, JSONArray data, int start, int limit, String filter,
                                 boolean removeRepeat, Dictionary dictionary, JSONArray inputData) throws Exception {
        // A subclass overrides this or the separator form. If it overrides neither, both calls
        // throw, since the separator form lands here.
        throw new UnsupportedOperationException(getClass().getName() + " filters separated texts only");
    }

    /**
     * @return true where the text holds the filter, letter case aside; an empty filter matches all
     */
    protected boolean isMatch(String text, String filter) {
        // Locale.ROOT keeps case folding the same whatever the server's locale is.
        return StringUtils.isEmpty(filter)
                || (text != null && text.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT)));
    }

    /**
     * Puts a matching choice as {value: model, text: view} unless its shown text is empty, it is a
     * repeat to leave out, or it falls among the first start matches.
     *
     * @param seen     the choices put so far, to tell repeats
     * @param matched  a counter, kept between calls, of the matches seen so far
     * @return 1 where the choice was put, else 0
     */
    protected int putNotEmptyData(JSONArray data, int start, Dictionary.MV mv, Set<Dictionary.MV> seen, Object model,
                                  Object view, String display, int[] matched, boolean removeRepeat) throws Exception {
        // Repeats are dropped before counting, so they never use up the skipped start. With
        // removeRepeat off, seen is left untouched.
        if (StringUtils.isEmpty(display) || (removeRepeat && !seen.add(mv))) {
            return 0;
        }
        // Counted after the check: with start 2, the first two matches are skipped and the third
        // is put.
        if (matched[0]++ < start) {
            return 0;
        }
        data.put(JSONObject.create().put("value", model).put("text", view));
        return 1;
    }
}
