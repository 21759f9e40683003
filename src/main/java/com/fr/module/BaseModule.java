package com.fr.module;

import com.fr.stable.fun.Service;

/**
 * A part of the program that {@link com.fr.general.ModuleContext} starts by its class name.
 */
public abstract class BaseModule {

    /**
     * Starts the module. A module that overrides it calls this first.
     */
    public void start() {
    }

    /**
     * @return the services this module brings; the module context registers them after the start
     */
    public Service[] service4Register() {
        return new Service[0];
    }
}
