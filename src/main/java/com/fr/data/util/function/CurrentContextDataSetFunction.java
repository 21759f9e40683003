package com.fr.data.util.function;

import com.fr.stable.script.CalculatorKey;

/**
 * The data sets a calculation is in: the attribute {@link #CUR_DSNAME} holds their names, the last
 * the innermost.
 */
public class CurrentContextDataSetFunction {

    public static final CalculatorKey CUR_DSNAME = CalculatorKey.createKey("CUR_DSNAME");

    /**
     * Only holds the key; never instantiated.
     */
    private CurrentContextDataSetFunction() {
    }
}
