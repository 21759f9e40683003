package com.fr.script;

import com.fr.stable.ParameterProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A map of names to values, as formulas use them: a name is the same name whatever its case
 * (keys are kept upper-cased).
 */
public class CalculatorMap<V> extends HashMap<String, V> {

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

    private static Object key(Object key) {
        return key instanceof String ? ((String) key).toUpperCase(Locale.ENGLISH) : key;
    }

    public V put(String key, V value) {
        return super.put((String) key(key), value);
    }

    public void putAll(Map<? extends String, ? extends V> map) {
        for (Map.Entry<? extends String, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public V get(Object key) {
        return super.get(key(key));
    }

    public boolean containsKey(Object key) {
        return super.containsKey(key(key));
    }

    public V remove(Object key) {
        return super.remove(key(key));
    }
}
