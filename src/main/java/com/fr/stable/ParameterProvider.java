package com.fr.stable;

/**
 * A named value that a template or the server settings offer to formulas.
 */
public interface ParameterProvider {

    String getName();

    Object getValue();

    /**
     * Later calls of getValue answer with this value.
     */
    void setValue(Object value);
}
