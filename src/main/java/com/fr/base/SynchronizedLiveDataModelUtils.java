package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;

import java.util.Map;

/**
 * The data models a running report has already made, shared with the formulas it evaluates.
 */
public class SynchronizedLiveDataModelUtils {

    /** The attribute that holds the running report's map of models by data set. */
    public static final CalculatorKey CUR_LIVE_RS = CalculatorKey.createKey("CUR_LIVE_RS");

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * @return the model the calculator's report keeps under the data set's name, null where it has none
     */
    public static DataModel getSELiveDataModel4Share(Calculator calculator, String name) {
        Map models = calculator == null ? null : (Map) calculator.getAttribute(CUR_LIVE_RS);
        return models == null ? null : (DataModel) models.get(name);
    }
}
