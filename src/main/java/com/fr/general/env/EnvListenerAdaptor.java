package com.fr.general.env;

/**
 * A listener of the environment's sign-in that overrides only what it needs. Listeners of a lower
 * priority number run first.
 */
public abstract class EnvListenerAdaptor {

    /**
     * Fixed at construction, since EnvContext places the listener by it only once, when it is
     * added.
     */
    private final int priority;

    public EnvListenerAdaptor(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Called after an environment is signed in.
     */
    public void afterSignIn() {
    }
}
