/*
 * Stand-in for the plug-in host: no plug-ins are installed here, so nothing is ever contributed.
 */
package com.fr.plugin;

import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.Collections;
import java.util.Set;

/**
 * The objects the plug-ins contribute: none, as no plug-in is installed.
 */
public class ExtraClassManager implements ExtraClassManagerProvider {

    private static final ExtraClassManager INSTANCE = new ExtraClassManager();

    public static ExtraClassManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return null: no plug-in contributes anything
     */
    public Object getSingle(String extensionPoint) {
        return null;
    }

    /**
     * @return a new instance of the default class, as no plug-in contributes to the point
     */
    public Object getSingle(String extensionPoint, Class defaultClass) {
        try {
            return defaultClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return an empty set: no plug-in contributes anything
     */
    public <T> Set<T> getArray(String extensionPoint) {
        return Collections.emptySet();
    }

    /**
     * @return null: no plug-in records the use of functions
     */
    public FunctionProcessor getFunctionProcessor() {
        return null;
    }
}
