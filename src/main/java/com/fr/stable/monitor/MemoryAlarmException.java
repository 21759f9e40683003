package com.fr.stable.monitor;

/**
 * Thrown by the memory check to stop a job before it uses up the memory.
 */
public class MemoryAlarmException extends RuntimeException {

    /**
     * Unchecked, so it passes through job code that declares no exceptions.
     */
    public MemoryAlarmException(String message) {
        super(message);
    }
}
