package com.fr.json;

import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for reading JSON text and JSON arrays.
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * Reads any JSON value from text: a JSONObject, a JSONArray, a string, a number, a
     * boolean, or null for the text "null".
     */
    public static Object jsonDecode(String text) throws JSONException {
        try {
            // Only the first value is read; text after it is ignored, e.g. "1 2" gives 1.
            return JSONObject.wrap(new JSONTokener(text).nextValue());
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * The elements of the array in order, nested objects and arrays as com.fr.json values.
     */
    public static List JSONArrayToList(JSONArray array) {
        List result = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            // The index is always in range here; JSON null elements come back as Java null.
            result.add(JSONObject.wrap(array.list.opt(i)));
        }
        return result;
    }
}
