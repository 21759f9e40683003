/*
 * Stand-in for the cluster: a server of a cluster, known by its name.
 */
package com.fr.file;

public interface ClusterService {

    String getServiceName();
}
