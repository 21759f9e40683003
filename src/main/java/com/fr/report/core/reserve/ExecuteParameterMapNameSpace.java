package com.fr.report.core.reserve;

import com.fr.base.ParameterMapNameSpace;

import java.util.Map;

/**
 * Gives the formulas of a report being executed the parameters it is executed with.
 */
public class ExecuteParameterMapNameSpace extends ParameterMapNameSpace {

    private ExecuteParameterMapNameSpace(Map map) {
        super(map);
    }

    public static ExecuteParameterMapNameSpace create(Map map) {
        // The constructor is private, so instances come only from here.
        return new ExecuteParameterMapNameSpace(map);
    }
}
