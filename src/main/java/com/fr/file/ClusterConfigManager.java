package com.fr.file;

import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.cluster.stable.ClusterState;

/**
 * The cluster settings of this server.
 */
public class ClusterConfigManager {

    private static final ClusterConfigManager INSTANCE = new ClusterConfigManager();

    private ClusterConfigManager() {
    }

    public static ClusterConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return whether this server is a node of a cluster
     */
    public boolean isUseCluster() {
        // Asks the cluster provider on every call, so a change of state shows at once. Any state
        // but ALONE counts as clustered.
        return ClusterHelperFactory.getProvider().getClusterState() != ClusterState.ALONE;
    }
}
