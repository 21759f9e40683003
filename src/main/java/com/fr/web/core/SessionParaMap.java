package com.fr.web.core;

import com.fr.script.CalculatorMap;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The parameters of a report session by name, whatever the case: those a request brought (put
 * with {@link #putAll}) and those calculated for the session (put one by one).
 */
public class SessionParaMap<V> extends CalculatorMap<V> {

    private final Set<String> requestKeys = new HashSet<String>();

    /**
     * Puts the values a request brought.
     */
    public void putAll(Map<? extends String, ? extends V> map) {
        for (Map.Entry<? extends String, ? extends V> entry : map.entrySet()) {
            // Upper-cased in the ENGLISH locale, so the key does not depend on the server's
            // default locale (Turkish dotted i, for one).
            requestKeys.add(entry.getKey().toUpperCase(Locale.ENGLISH));
        }
        // Only values put through putAll are recorded as request keys. Single puts are not.
        super.putAll(map);
    }

    /**
     * @return true where a request brought the parameter
     */
    public boolean containReqKey(String key) {
        // A null key is never a request key.
        return key != null && requestKeys.contains(key.toUpperCase(Locale.ENGLISH));
    }
}
