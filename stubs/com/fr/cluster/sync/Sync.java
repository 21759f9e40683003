/*
 * Stand-in for the cluster service: this server always runs alone.
 */
package com.fr.cluster.sync;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the callbacks that take the objects the other servers of a cluster send; a server alone
 * gets none.
 */
public class Sync {

    private static final Map<String, PrepareCallback> CALLBACKS = new HashMap<String, PrepareCallback>();

    private Sync() {
    }

    public static synchronized void register(String name, PrepareCallback callback) {
        CALLBACKS.put(name, callback);
    }
}
