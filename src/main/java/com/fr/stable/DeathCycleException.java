package com.fr.stable;

/**
 * Thrown where values depend on each other in a cycle, so that none can be calculated.
 */
public class DeathCycleException extends RuntimeException {

    /**
     * It is unchecked, so it passes through evaluation code that declares no exceptions.
     */
    public DeathCycleException(String message) {
        super(message);
    }
}
