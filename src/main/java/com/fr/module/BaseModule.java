package com.fr.module;

import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;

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
        // An empty array, never null, so callers can loop over the result without checking.
        return new Service[0];
    }

    /**
     * @return the creators of the weblets (what a request without an op views) this module brings
     */
    public WebletCreator[] webletCreator4Register() {
        return new WebletCreator[0];
    }

    /**
     * @return the scripts this module gives the web client; a module that adds its own puts them
     * after these
     */
    public String[] getFiles4WebClient() {
        // Empty by default. A subclass that adds scripts returns these first, then its own.
        return new String[0];
    }

    /**
     * @return the style sheets this module gives the web client
     */
    public String[] getCssFiles4WebClient() {
        return new String[0];
    }

    /**
     * @return the locale files (base names of properties resources) of this module's texts
     */
    public String[] getLocaleFile() {
        return new String[0];
    }
}
