/*
 * Stand-in for the plug-in host of forms: no plug-ins are installed here, so nothing is ever
 * contributed.
 */
package com.fr.form.main;

import java.util.Collections;
import java.util.Set;

/**
 * The objects the plug-ins contribute to forms: none, as no plug-in is installed.
 */
public class ExtraFormClassManager {

    private static final ExtraFormClassManager INSTANCE = new ExtraFormClassManager();

    public static ExtraFormClassManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return an empty set: no plug-in contributes anything
     */
    public Set<Object> getArray(String extensionPoint) {
        return Collections.emptySet();
    }
}
