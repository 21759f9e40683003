package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service answers the requests whose op parameter equals its {@link #actionOP()}.
 */
public interface Service {

    /**
     * @return the op this service answers
     */
    String actionOP();

    /**
     * Handles one request.
     *
     * @param req       the request
     * @param res       the response
     * @param op        the op of the request
     * @param sessionID the session id the request carries, null if it carries none
     * @throws Exception any failure, answered by the servlet's error handler
     */
    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
