package com.fr.chart.module;

import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.module.BaseModule;
import com.fr.stable.bridge.StableFactory;

/**
 * The charts: it marks the chart collection ("CC") and the chart painter ("CP") the other
 * modules make charts with.
 */
public class ChartModule extends BaseModule {

    /**
     * The marks are registered only after super.start() has run, each time the module starts.
     */
    public void start() {
        super.start();
        StableFactory.registerMarkedClass("CC", ChartCollection.class);
        StableFactory.registerMarkedClass("CP", ChartPainter.class);
    }
}
