package com.fr.report.monitor.restriction;

import com.fr.stable.monitor.MemoryAlarmException;
import com.fr.stable.monitor.MemoryAlarmProcessor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The memory check of the report engine. A job that tells how many rows (box elements) it is
 * about to make has the memory looked at once every {@link #ROWS_PER_CHECK} rows; a check without
 * a count looks at once. The job is stopped when less than a twentieth of the heap is left.
 */
public class RowCheckerAlarm implements MemoryAlarmProcessor {

    /**
     * The rows made between two looks at the memory.
     */
    static final int ROWS_PER_CHECK = 1000;

    /**
     * The rows counted since the last look. It is atomic because it is added to and reset without
     * a lock.
     */
    private final AtomicInteger rows = new AtomicInteger();

    public void interruptIfConditionMet(Object... args) {
        // A count only adds to the total until that reaches 1000. For example, counts of 400 and
        // 400 return, and a third of 400 makes 1200 and looks.
        if (args.length > 0 && args[0] instanceof Integer && rows.addAndGet((Integer) args[0]) < ROWS_PER_CHECK) {
            return;
        }
        // The count is reset before the look, so a throw also starts the next count from zero.
        int counted = rows.getAndSet(0);
        Runtime runtime = Runtime.getRuntime();
        // The heap still to be had is max - total + free. With a 2000 MB max, the job stops below
        // 100 MB.
        if (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory() < runtime.maxMemory() / 20) {
            throw new MemoryAlarmException("Out of memory after " + counted + " rows: the job is stopped");
        }
    }
}
