package com.fr.json;

import org.json.JSONString;

import java.io.Writer;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * An unordered set of name/value pairs, kept in an {@link org.json.JSONObject}.
 * Nested objects and arrays are stored as org.json values and read back as
 * com.fr.json values; puts return this object so they can be chained.
 */
public class JSONObject implements JSONString {

    /**
     * A shared empty object.
     */
    public static final JSONObject EMPTY = new JSONObject();

    /**
     * Final but still changed by put and remove, so EMPTY is one shared instance that a put alters
     * for every user.
     */
    private final org.json.JSONObject map;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    /**
     * Reads an object from JSON text.
     */
    public JSONObject(String text) throws JSONException {
        try {
            this.map = new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * An object holding the entries of the map.
     */
    public JSONObject(Map map) {
        // org.json leaves out entries whose value is null.
        this(new org.json.JSONObject(map));
    }

    /**
     * Wraps the given object rather than copying it, so changes through either show in both.
     */
    JSONObject(org.json.JSONObject map) {
        this.map = map;
    }

    public static JSONObject create() {
        return new JSONObject();
    }

    /**
     * Puts the value under the key; a null value removes the key.
     */
    public JSONObject put(String key, Object value) throws JSONException {
        try {
            // Stored unwrapped so a nested com.fr.json value joins this object's JSON; a NaN or
            // infinite number throws JSONException.
            map.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public Object get(String key) throws JSONException {
        try {
            // A missing key throws JSONException; a JSON null comes back as Java null.
            return wrap(map.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int getInt(String key) throws JSONException {
        try {
            // A string holding a number is converted; a missing key or other non-number throws
            // JSONException.
            return map.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(String key) throws JSONException {
        try {
            return map.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object value = get(key);
        // get has already wrapped a nested org.json object, so the instanceof test sees a
        // com.fr.json one.
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[\"" + key + "\"] is not a JSONObject.");
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[\"" + key + "\"] is not a JSONArray.");
    }

    public Object opt(String key) {
        // A missing key and a JSON null both give null.
        return wrap(map.opt(key));
    }

    public boolean optBoolean(String key) {
        // A missing or unreadable value gives false; the strings "true" and "false" are read too.
        return map.optBoolean(key);
    }

    public int optInt(String key) {
        // A missing or unreadable value gives 0.
        return map.optInt(key);
    }

    public int optInt(String key, int defaultValue) {
        return map.optInt(key, defaultValue);
    }

    /**
     * The string under the key, or "" when there is none.
     */
    public String optString(String key) {
        return map.optString(key);
    }

    public boolean has(String key) {
        return map.has(key);
    }

    public Iterator keys() {
        // The keys are Strings, in no defined order.
        return map.keys();
    }

    public int length() {
        return map.length();
    }

    public void remove(String key) {
        map.remove(key);
    }

    /**
     * The entries as a map; nested objects and arrays become maps and lists.
     */
    public Map toMap() {
        return map.toMap();
    }

    public void write(Writer writer) throws JSONException {
        try {
            map.write(writer);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String toString() {
        // Key order in the text follows org.json's hash map and is not defined.
        return map.toString();
    }

    /**
     * The JSON text, indented by the given number of spaces a level.
     */
    public String toString(int indentFactor) throws JSONException {
        try {
            return map.toString(indentFactor);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String toJSONString() {
        return toString();
    }

    /**
     * The JSON text of any value: arrays, collections and maps included.
     */
    public static String valueToString(Object value) throws JSONException {
        try {
            // Strings are quoted and escaped, null gives null, and a JSONString gives its own
            // toJSONString.
            return org.json.JSONObject.valueToString(value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * The JSON text of a number, without trailing zeros.
     */
    public static String numberToString(Number number) throws JSONException {
        try {
            // E.g. 3.0 gives 3 and 2.50 gives 2.5; NaN or infinity throws JSONException.
            return org.json.JSONObject.numberToString(number);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * The JSON text of a date, {"date_milliseconds": time}, the form the client reads dates in.
     */
    public static String date2String(Date date) throws JSONException {
        // E.g. a Date of time 1500 gives {"date_milliseconds":1500}; a null date throws
        // NullPointerException.
        return create().put("date_milliseconds", date.getTime()).toString();
    }

    /**
     * Turns a value read from org.json into a com.fr.json value.
     */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        // org.json's NULL stands for JSON null; it becomes Java null so callers can simply test
        // for null.
        return org.json.JSONObject.NULL.equals(value) ? null : value;
    }

    /**
     * Turns a com.fr.json value into the org.json value it holds.
     */
    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            // Gives the inner object itself, not a copy, so the stored value and this wrapper stay
            // one object.
            return ((JSONObject) value).map;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).list;
        }
        return value;
    }
}
