/*
 * Keeps sessions alive during long exports or prints by refreshing them from a shared scheduled
 * executor. keepAlive schedules a task that updates the session every 30 seconds, starting after
 * 30 seconds, and stores its future under the session ID; close cancels that task and closes the
 * session. The executor is created in the static initializer and is recreated or shut down by
 * servlet start and stop listeners. The instance is a lazily created singleton using
 * double-checked locking on a volatile field.
 */
package com.fr.web.core.reserve;

import com.fr.base.FRContext;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextListener;
import com.fr.web.core.SessionDealWith;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * defer session kill while exporting
 *
 */
public class ExportSessionKeeper {
    // base window interval time
    private static final long DEFAULT_WAKE_INTERVAL = 30000;

    // the delay time while scheduling
    private static final long TIMER_DELAY = DEFAULT_WAKE_INTERVAL;

    /**
     * One future is stored per session ID; a later keepAlive for the same ID replaces the entry,
     * so close cancels only the most recent task.
     */
    private Map<String, ScheduledFuture> sessionKeepingTasks = new ConcurrentHashMap<String, ScheduledFuture>();

    private static ScheduledThreadPoolExecutor executor;

    static {
        initExecutor();
    }

    private static volatile ExportSessionKeeper instance;

    public static ExportSessionKeeper getInstance() {
        if (instance == null) {
            synchronized (ExportSessionKeeper.class) {
                if (instance == null) {
                    instance = new ExportSessionKeeper();
                }
            }
        }
        return instance;
    }

    /**
     * keep a session while exporting/printing reports
     *
     * @param sessionID the session to keep
     */
    public void keepAlive(String sessionID) {
        // If onServletStop has shut the executor down and no restart has followed, scheduling
        // throws RejectedExecutionException.
        ScheduledFuture future = executor.scheduleAtFixedRate(new SessionUpdateTask(sessionID), TIMER_DELAY, DEFAULT_WAKE_INTERVAL, TimeUnit.MILLISECONDS);
        sessionKeepingTasks.put(sessionID, future);
    }

    public void close(String sessionID) {
        // The session is closed even when no keep-alive task was registered for it; cancel(true)
        // may interrupt an update in progress.
        if (sessionKeepingTasks.containsKey(sessionID)) {
            ScheduledFuture future = sessionKeepingTasks.remove(sessionID);
            future.cancel(true);
        }

        SessionDealWith.closeSession(sessionID);
    }

    /**
     * TimerTask serves only as a Runnable here; the executor, not a Timer, runs it.
     */
    class SessionUpdateTask extends TimerTask {
        String sessionID;

        SessionUpdateTask(String sessionID) {
            this.sessionID = sessionID;
        }

        public void run() {
            SessionDealWith.updateSessionID(sessionID);
        }
    }

    private static void initExecutor() {
        newExecutor();
        ServletContext.addServletContextListener(new ServletContextListener() {
            @Override
            public void onServletStart() {
                newExecutor();
            }

            @Override
            public void onServletStop() {
                stopExecutor();
            }
        });
    }

    private static void newExecutor() {
        // Returns early while a live executor exists, so the start listener does not replace the
        // one made by the static initializer.
        if (executor != null && !executor.isShutdown()) {
            return;
        }
        executor = new
                ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors() + 1);
        try {
            // Removing cancelled tasks keeps them out of the queue; if the call fails, the error
            // is logged and cancelled tasks simply stay queued until their time.
            executor.setRemoveOnCancelPolicy(true);
        } catch (Throwable e) {
            FRContext.getLogger().error("Set remove on cancel failed, cancel-only instead");
        }
    }

    private static void stopExecutor() {
        try {
            if(executor != null) {
                // shutdownNow interrupts running refreshes and drops queued ones; the field keeps
                // the shut-down executor until newExecutor replaces it.
                executor.shutdownNow();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("Failed to shutdown this executor");
        }
    }
}
