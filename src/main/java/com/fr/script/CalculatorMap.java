package com.fr.script;

import com.fr.stable.ParameterProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A map of names to values, as formulas use them: a name is the same name whatever its case; each
 * is kept as it was last put.
 */
public class CalculatorMap<V> extends HashMap<String, V> {

    /**
     * A new map with no names in it.
     */
    public static <V> CalculatorMap<V> createEmptyMap() {
        return new CalculatorMap<V>();
    }

    public static <V> CalculatorMap<V> create(Map<String, V> map) {
        CalculatorMap<V> result = new CalculatorMap<V>();
        result.putAll(map);
        return result;
    }

    /**
     * @return the parameters' values by their names
     */
    public static CalculatorMap<Object> create(ParameterProvider[] parameters) {
        CalculatorMap<Object> result = new CalculatorMap<Object>();
        for (ParameterProvider parameter : parameters) {
            result.put(parameter.getName(), parameter.getValue());
        }
        return result;
    }

    // the key each name is kept under, by the upper-cased name
    private final Map<String, String> keys = new HashMap<String, String>();

    private static String upper(Object key) {
        // Locale.ENGLISH keeps upper-casing the same whatever the default locale is; in Turkish,
        // for one, "i" would become a dotted capital. A key that is not a String, null among them,
        // becomes the null name.
        return key instanceof String ? ((String) key).toUpperCase(Locale.ENGLISH) : null;
    }

    /**
     * Puts the value under the name; a name that differs only in case replaces the earlier one.
     */
    public V put(String key, V value) {
        // Only one entry is kept per name in any case: the earlier spelling of the name is taken
        // out before the new one goes in.
        String old = keys.put(upper(key), key);
        if (old != null && !old.equals(key)) {
            super.remove(old);
        }
        return super.put(key, value);
    }

    public void putAll(Map<? extends String, ? extends V> map) {
        for (Map.Entry<? extends String, ? extends V> entry : map.entrySet()) {
            // This goes through put one entry at a time, because HashMap.putAll does not call put,
            // and keys would miss the names otherwise.
            put(entry.getKey(), entry.getValue());
        }
    }

    public V get(Object key) {
        // The name is looked up in any case, then the entry is read under the spelling it was
        // stored with.
        return super.get(keys.get(upper(key)));
    }

    public boolean containsKey(Object key) {
        return keys.containsKey(upper(key));
    }

    public V remove(Object key) {
        return super.remove(keys.remove(upper(key)));
    }

    public void clear() {
        // Both maps are cleared together, so that keys never names an entry that is gone.
        keys.clear();
        super.clear();
    }
}
