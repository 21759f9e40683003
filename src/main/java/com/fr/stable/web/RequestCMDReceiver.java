package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Receives the requests of a service whose cmd parameter equals its {@link #getCMD()}.
 */
public interface RequestCMDReceiver {

    /**
     * @return the cmd this receiver answers
     */
    String getCMD();

    /**
     * Handles a request that belongs to a session.
     *
     * @param req       the request
     * @param res       the response
     * @param sessionID the session id
     * @throws Exception any failure
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;

    /**
     * Handles a request without a session.
     *
     * @param req the request
     * @param res the response
     * @throws Exception any failure
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
