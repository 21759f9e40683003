package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;

import java.util.Map;

/**
 * The data models a running report has already made, shared with the formulas it evaluates.
 */
public class SynchronizedLiveDataModelUtils {

    /** The attribute that holds the running report's map of models by data set. */
    public static final CalculatorKey CUR_LIVE_RS = CalculatorKey.createKey("CUR_LIVE_RS");

    /**
     * The models of the report running on the thread, for calculators that belong to no report.
     */
    private static final ThreadLocal<Map> THREAD_MODELS = new ThreadLocal<Map>();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * Makes the models of the report the executor runs those the calculators of this thread share.
     */
    public static void put(SheetExecutor executor) {
        THREAD_MODELS.set((Map) executor.getCurrentCalculator().getAttribute(CUR_LIVE_RS));
    }

    /**
     * Lets the calculators of this thread no longer share the models, where they are those of the
     * report running on it.
     */
    public static void remove(Map models) {
        if (THREAD_MODELS.get() == models) {
            THREAD_MODELS.remove();
        }
    }

    /**
     * @return the model the calculator's report (else the report running on the thread) keeps
     * under the data set's name, null where it has none
     */
    public static DataModel getSELiveDataModel4Share(Calculator calculator, String name) {
        Map models = calculator == null ? null : (Map) calculator.getAttribute(CUR_LIVE_RS);
        if (models == null) {
            models = THREAD_MODELS.get();
        }
        return models == null ? null : (DataModel) models.get(name);
    }
}
