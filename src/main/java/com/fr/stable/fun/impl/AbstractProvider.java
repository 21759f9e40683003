package com.fr.stable.fun.impl;

/**
 * Base of an extension a plug-in provides: it tells the level of the interface it was written for
 * and the mark it is known by among the extensions of that interface.
 */
public abstract class AbstractProvider {

    public abstract int currentAPILevel();

    /**
     * @return the extension's class name
     */
    public String mark4Provider() {
        // The class name keeps the marks of different extension classes apart.
        return getClass().getName();
    }
}
