/*
 * Stand-in for the cluster service: this server always runs alone.
 */
package com.fr.cluster.rpc;

/**
 * Calls between the servers of a cluster; a server alone has none to call.
 */
public class RPC {

    private RPC() {
    }

    /**
     * Offers the object to the other servers: there are none.
     */
    public static void registerSkeleton(Object object) {
    }

    /**
     * @throws UnsupportedOperationException always: there is no other server to call
     */
    public static Object getProxy(Class clazz, String ip) {
        throw new UnsupportedOperationException("This server is in no cluster.");
    }
}
