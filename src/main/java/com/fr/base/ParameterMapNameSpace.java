package com.fr.base;

import com.fr.stable.ParameterProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Collections;
import java.util.Map;

/**
 * Gives formulas the values of a map of parameters: "$name" and a bare name both ask for the
 * entry "name", whatever its case.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private final Map map;

    protected ParameterMapNameSpace(Map map) {
        // The map is kept, not copied, so later changes to it are seen. A null map gives an
        // immutable empty map.
        this.map = map == null ? Collections.EMPTY_MAP : map;
    }

    public static ParameterMapNameSpace create(Map map) {
        return new ParameterMapNameSpace(map);
    }

    /**
     * @return the name space of the parameters, each by its name
     */
    public static ParameterMapNameSpace create(ParameterProvider[] parameters) {
        Map map = new java.util.HashMap();
        // A null array gives an empty name space. Where names repeat, the later parameter wins.
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            map.put(parameters[i].getName(), parameters[i].getValue());
        }
        return new ParameterMapNameSpace(map);
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        String name = variableName(var);
        // An exact match wins before any case-insensitive search, even one that maps to null.
        if (name == null || map.containsKey(name)) {
            return name == null ? null : map.get(name);
        }
        // Only String keys are compared. Where several keys differ only in case, the first one the
        // map iterates is used.
        for (Object key : map.keySet()) {
            if (key instanceof String && name.equalsIgnoreCase((String) key)) {
                return map.get(key);
            }
        }
        return null;
    }
}
