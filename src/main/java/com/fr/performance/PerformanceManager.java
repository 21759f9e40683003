package com.fr.performance;

import com.fr.general.FRLogger;
import com.fr.performance.info.PerformanceInfoFactory;

import java.util.logging.Level;

/**
 * Where the engine's measurements of its work are recorded.
 */
public class PerformanceManager {

    private static final PerformanceRecorder RECORDER = new PerformanceRecorder();

    private PerformanceManager() {
    }

    private static final RuntimeMonitor MONITOR = new RuntimeMonitor();

    private static final PerformanceInfoFactory INFO_FACTORY = new PerformanceInfoFactory();

    public static PerformanceRecorder getRecorder() {
        return RECORDER;
    }

    /**
     * @return true where the measurements are recorded: where the log takes debug messages and the
     * current thread has not turned the recording off
     */
    public static boolean isUsePerformanceRecorder() {
        // Both conditions must hold, so turning debug logging off stops the recording on every
        // thread, whatever their switches say.
        return RECORDER_MANAGER.isEnabled() && FRLogger.getLogger().isLoggable(Level.FINE);
    }

    /**
     * @return the switch of the recording, which a thread may turn off for a while
     */
    public static PerformanceRecorderManager getRecorderManager() {
        return RECORDER_MANAGER;
    }

    /**
     * It is declared after the methods that use it, but it is set when the class loads, before any
     * of those methods can run.
     */
    private static final PerformanceRecorderManager RECORDER_MANAGER = new PerformanceRecorderManager();

    public static RuntimeMonitor getRuntimeMonitor() {
        return MONITOR;
    }

    public static PerformanceInfoFactory getInfoFactory() {
        return INFO_FACTORY;
    }
}
