package com.fr.performance;

/**
 * The report engine's own measuring tools.
 */
public class EnginePerformanceManager {

    /**
     * One estimator serves the whole engine and is made when the class loads.
     */
    private static final MemoryEstimation MEMORY_ESTIMATION = new MemoryEstimation();

    private EnginePerformanceManager() {
    }

    public static MemoryEstimation getMemoryEstimation() {
        return MEMORY_ESTIMATION;
    }
}
