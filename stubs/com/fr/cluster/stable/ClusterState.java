/*
 * Stand-in for the cluster service: this server always runs alone.
 */
package com.fr.cluster.stable;

/**
 * The part a server plays in a cluster.
 */
public enum ClusterState {
    LEADER, MEMBER, ALONE
}
