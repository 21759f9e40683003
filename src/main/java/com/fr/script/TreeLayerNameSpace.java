package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * Gives the values of the tree nodes above the one being loaded: "$LAYER1", "$LAYER2" ... and the
 * node ids.
 */
public class TreeLayerNameSpace extends AbstractNameSpace {

    private final Map layerMap;

    public TreeLayerNameSpace(Map layerMap) {
        this.layerMap = layerMap;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Where no name can be had from var, the layers are not looked up and the result is null.
        String name = variableName(var);
        return name == null ? null : layerMap.get(name);
    }
}
