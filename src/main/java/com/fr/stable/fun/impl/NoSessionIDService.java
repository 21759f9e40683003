package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that does not need the session id, only its op.
 */
public abstract class NoSessionIDService implements Service {

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The session id, which may be null, is dropped; only the op goes on to the subclass.
        process(req, res, op);
    }

    /**
     * Handles one request.
     *
     * @param req the request
     * @param res the response
     * @param op  the op of the request
     * @throws Exception any failure
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
