package com.fr.performance;

/**
 * Where the engine's measurements of its work are recorded.
 */
public class PerformanceManager {

    private static final PerformanceRecorder RECORDER = new PerformanceRecorder();

    private PerformanceManager() {
    }

    public static PerformanceRecorder getRecorder() {
        return RECORDER;
    }
}
