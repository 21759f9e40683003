package com.fr.stable.monitor;

/**
 * A check of the memory that a long job calls now and then.
 */
public interface MemoryAlarmProcessor {

    /**
     * Throws (and so stops the job) where the memory runs short.
     *
     * @param args what the caller tells of its work, if anything
     */
    void interruptIfConditionMet(Object... args);
}
