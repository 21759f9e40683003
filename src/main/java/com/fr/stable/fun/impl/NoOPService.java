package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that does not need its op, only the session id.
 */
public abstract class NoOPService implements Service {

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The op is dropped, because the requests this service gets are the ones whose op is its
        // actionOP.
        process(req, res, sessionID);
    }

    /**
     * Handles one request.
     *
     * @param req       the request
     * @param res       the response
     * @param sessionID the session id the request carries
     * @throws Exception any failure
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
