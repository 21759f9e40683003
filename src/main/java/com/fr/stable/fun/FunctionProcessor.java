package com.fr.stable.fun;

/**
 * A function of the product whose use can be recorded, and the recorder of such uses.
 */
public interface FunctionProcessor {

    /**
     * @return the function's id
     */
    int getId();

    /**
     * @return the key of the function's localised name
     */
    String getLocaleKey();

    /**
     * Records one use of the function.
     */
    void recordFunction(FunctionProcessor function);
}
