package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that needs neither its op nor the session id.
 */
public abstract class NoSessionIDOPService implements Service {

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Both the op and the session id are dropped; the subclass reads anything else it needs
        // from the request.
        process(req, res);
    }

    /**
     * Handles one request.
     *
     * @param req the request
     * @param res the response
     * @throws Exception any failure
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
