package com.fr.json;

import org.json.JSONString;

import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;

/**
 * An ordered sequence of values, kept in an {@link org.json.JSONArray}.
 * Nested objects and arrays are read back as com.fr.json values; puts return
 * this array so they can be chained.
 */
public class JSONArray implements JSONString {

    /**
     * Package-private so JSONObject.unwrap and JSONUtils can reach the org.json array.
     */
    final org.json.JSONArray list;

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    /**
     * Reads an array from JSON text.
     */
    public JSONArray(String text) throws JSONException {
        try {
            this.list = new org.json.JSONArray(text);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * An array holding the elements of the collection.
     */
    public JSONArray(Collection collection) {
        this(new org.json.JSONArray(collection));
    }

    /**
     * An array holding the elements of the Java array.
     */
    public JSONArray(Object[] array) {
        // The order is kept; a null array throws NullPointerException.
        this(Arrays.asList(array));
    }

    /**
     * Wraps the given array rather than copying it, so changes through either show in both.
     */
    JSONArray(org.json.JSONArray list) {
        this.list = list;
    }

    public static JSONArray create() {
        return new JSONArray();
    }

    /**
     * Appends the value.
     */
    public JSONArray put(Object value) {
        // A com.fr.json value is stored as the org.json value inside it, so nesting survives
        // serialisation.
        list.put(JSONObject.unwrap(value));
        return this;
    }

    public Object get(int index) throws JSONException {
        try {
            // An index out of range throws JSONException; a JSON null comes back as Java null.
            return JSONObject.wrap(list.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int getInt(int index) throws JSONException {
        try {
            // A string holding a number is converted; other non-numbers throw JSONException.
            return list.getInt(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(int index) throws JSONException {
        try {
            return list.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        // Goes through get so a nested org.json object is already wrapped for the instanceof test.
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public int length() {
        return list.length();
    }

    public void write(Writer writer) throws JSONException {
        try {
            list.write(writer);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String toString() {
        return list.toString();
    }

    /**
     * The JSON text, indented by the given number of spaces a level.
     */
    public String toString(int indentFactor) throws JSONException {
        try {
            return list.toString(indentFactor);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String toJSONString() {
        return toString();
    }
}
