/*
 * Stand-in for the cluster service: this server always runs alone.
 */
package com.fr.cluster.stable;

/**
 * Gives the cluster helper of this server.
 */
public class ClusterHelperFactory {

    private static final ClusterHelperFactory PROVIDER = new ClusterHelperFactory();

    public static ClusterHelperFactory getProvider() {
        return PROVIDER;
    }

    /**
     * @return ALONE: this server is in no cluster
     */
    public ClusterState getClusterState() {
        return ClusterState.ALONE;
    }

    /**
     * @return null: without a cluster there is no main service
     */
    public String getMainServiceIP() {
        return null;
    }
}
