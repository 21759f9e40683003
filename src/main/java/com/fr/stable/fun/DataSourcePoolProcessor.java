package com.fr.stable.fun;

import com.fr.stable.script.CalculatorProvider;

import java.util.Set;

/**
 * A plug-in that loads the data sets of an execution at once, before its cells ask for them.
 */
public interface DataSourcePoolProcessor {

    /**
     * @param dataSetNames the data sets to load, null for all those the calculation's source has
     */
    void parallelLoad(CalculatorProvider calculator, Set dataSetNames);
}
