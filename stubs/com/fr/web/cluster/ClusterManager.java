/*
 * Stand-in for the cluster: this server runs alone, so it is no service of a cluster.
 */
package com.fr.web.cluster;

import com.fr.file.ClusterService;

public class ClusterManager {

    private static final ClusterManager INSTANCE = new ClusterManager();

    private ClusterManager() {
    }

    public static ClusterManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return null: the server is in no cluster
     */
    public ClusterService getSelfService() {
        return null;
    }
}
