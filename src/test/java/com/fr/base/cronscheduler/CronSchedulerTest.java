package com.fr.base.cronscheduler;

import com.fr.base.cronscheduler.annotation.AnnotationScanner;
import com.fr.base.cronscheduler.annotation.Scheduler;
import com.fr.base.cronscheduler.configure.TaskConfig;
import org.junit.Test;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CronSchedulerTest {

    /**
     * Static, because the test never holds the Task object that the scheduler calls.
     */
    static final AtomicInteger TOTAL = new AtomicInteger();

    /**
     * Scheduled methods that the scan finds among the classes of com.fr.
     */
    public static class Task {

        @Scheduler(cron = "0/1 * * * * ?", params = {"5"})
        public void add(int n) {
            TOTAL.addAndGet(n);
        }

        /**
         * The scan must skip this method, because its cron cannot be parsed.
         */
        @Scheduler(cron = "not a cron")
        public void badCron() {
        }

        /**
         * The scan must skip this method too, because a Date parameter is not taken from the
         * string param.
         */
        @Scheduler(cron = "0/1 * * * * ?", params = {"2024-01-01"})
        public void badType(Date date) {
        }
    }

    @Test
    public void annotatedMethodRunsOnItsCron() throws Exception {
        // Stopping first means no scheduler left running by another test adds to the count before
        // it is reset.
        CronScheduler.stop();
        TOTAL.set(0);
        CronScheduler.start();
        try {
            // The cron fires every second and adds 5, so five seconds leaves room for at least one
            // run.
            long end = System.currentTimeMillis() + 5000;
            while (TOTAL.get() < 5 && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(TOTAL.get() >= 5);
            // Each run adds the whole param 5, so any total other than a multiple of 5 means a run
            // added something else.
            assertEquals(0, TOTAL.get() % 5);
        } finally {
            CronScheduler.stop();
        }
    }

    @Test
    public void invalidCronAndUnsupportedParameterAreSkipped() {
        for (TaskConfig config : AnnotationScanner.scan()) {
            if (config.getClazz().equals(Task.class.getName())) {
                // Only add is left after badCron and badType are dropped.
                assertEquals(1, config.getMethodConfigs().size());
                assertEquals("add", config.getMethodConfigs().get(0).getName());
                return;
            }
        }
        throw new AssertionError("the task class was not scanned");
    }
}
