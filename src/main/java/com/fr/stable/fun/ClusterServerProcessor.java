package com.fr.stable.fun;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What a server of a cluster knows of the user of a request; the cluster registers it under
 * "ClusterServerProcessor".
 */
public interface ClusterServerProcessor {

    /**
     * @return the parameters of the user (name, roles) the cluster passes in the request's cookies
     */
    Map getUseInfoParaByCookie(HttpServletRequest req);
}
