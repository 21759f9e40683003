/*
 * Stand-in for the cluster: this server runs alone, so no cluster passes user parameters.
 */
package com.fr.file;

import com.fr.stable.fun.ClusterServerProcessor;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The processor of a server outside a cluster.
 */
public class DefaultClusterServerProcessor implements ClusterServerProcessor {

    /**
     * @return no parameters: no cluster passes any
     */
    public Map getUseInfoParaByCookie(HttpServletRequest req) {
        return new HashMap();
    }
}
