package com.fr.stable.monitor;

import com.fr.stable.bridge.StableFactory;

/**
 * Finds the check that stops a long job (an expansion, a page, a submit) before it uses up the
 * memory.
 */
public class MemoryHelper {

    /**
     * The mark under which a module registers its own check.
     */
    public static final String MARK = "MemoryAlarmProcessor";

    /**
     * Used where no module registered a check: it stops the job when less than a twentieth of the
     * heap is left.
     */
    private static final MemoryAlarmProcessor HEAP_ALARM = new MemoryAlarmProcessor() {
        public void interruptIfConditionMet(Object... args) {
            Runtime runtime = Runtime.getRuntime();
            // The heap that can still be had is max - total + free. E.g. max 1000 MB, total 800,
            // free 30 leaves 230, which is above 50, so the job goes on.
            if (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory() < runtime.maxMemory() / 20) {
                throw new MemoryAlarmException("Out of memory: the job is stopped");
            }
        }
    };

    private MemoryHelper() {
    }

    /**
     * @return the check a module registered, else the check of the heap
     */
    public static MemoryAlarmProcessor getMemoryAlarmProcessor() {
        Object processor = StableFactory.getMarkedObject(MARK, MemoryAlarmProcessor.class);
        // The check is looked up on every call, so one registered later takes effect. Anything
        // that is not a MemoryAlarmProcessor, null included, falls back to the heap check.
        return processor instanceof MemoryAlarmProcessor ? (MemoryAlarmProcessor) processor : HEAP_ALARM;
    }
}
