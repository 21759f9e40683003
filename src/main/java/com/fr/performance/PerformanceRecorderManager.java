package com.fr.performance;

/**
 * The switch of the recording of the current thread's measurements: on till the thread turns it
 * off.
 */
public class PerformanceRecorderManager {

    private final ThreadLocal<Boolean> threadEnabled = new ThreadLocal<Boolean>();

    /**
     * @return false where the current thread turned the recording of its measurements off
     */
    public boolean isEnabled() {
        Boolean enabled = threadEnabled.get();
        // Where nothing was set the switch is on, so a thread that never touched it is recorded.
        return enabled == null || enabled.booleanValue();
    }

    /**
     * Turns the recording of the current thread's measurements on or off.
     */
    public void setThreadEnabled(boolean enabled) {
        // The setting stays with the thread until it is changed, so a pooled thread carries it
        // into its next work.
        threadEnabled.set(Boolean.valueOf(enabled));
    }
}
