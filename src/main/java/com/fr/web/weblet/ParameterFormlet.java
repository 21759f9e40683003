package com.fr.web.weblet;

import java.util.HashMap;
import java.util.Map;

/**
 * A form template's formlet that carries parameters of its own, given where it is made.
 */
public class ParameterFormlet extends TemplateFormlet {

    private Map parameterMap = new HashMap();

    public ParameterFormlet() {
        super(null);
    }

    public ParameterFormlet(String formletPath) {
        super(formletPath);
    }

    public ParameterFormlet(String formletPath, Map parameterMap) {
        super(formletPath);
        setParameterMap(parameterMap);
    }

    /**
     * @param parameterMap the formlet's own parameters; null for none
     */
    public void setParameterMap(Map parameterMap) {
        // A null map becomes an empty one, so getParameterMap never returns null and callers can
        // read it without a check.
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    public Map getParameterMap() {
        return parameterMap;
    }
}
