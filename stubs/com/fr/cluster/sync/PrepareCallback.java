/*
 * Stand-in for the cluster service: this server always runs alone.
 */
package com.fr.cluster.sync;

/**
 * Takes an object another server of the cluster sends.
 */
public interface PrepareCallback {

    void done(Object obj);
}
