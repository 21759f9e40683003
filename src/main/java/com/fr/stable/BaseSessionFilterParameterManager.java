package com.fr.stable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The names of the parameters a base session leaves out of the parameters it keeps; the modules
 * put theirs when they start.
 */
public class BaseSessionFilterParameterManager {

    /**
     * A LinkedHashSet keeps the order in which names were first put and drops duplicates.
     */
    private static final Set<String> FILTER_PARAMETERS = new LinkedHashSet<String>();

    private BaseSessionFilterParameterManager() {
    }

    public static synchronized void putFilterParameters(String[] names) {
        // Both methods lock the class, so a read never sees a put that is only half done.
        for (String name : names) {
            FILTER_PARAMETERS.add(name);
        }
    }

    /**
     * @return the names put so far, in the order they were first put
     */
    public static synchronized String[] getFilterParameters() {
        return FILTER_PARAMETERS.toArray(new String[FILTER_PARAMETERS.size()]);
    }
}
