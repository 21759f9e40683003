package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a request without an op views: a template (reportlet) or a form (formlet). It makes the
 * session the viewing runs in and answers the request.
 */
public interface Weblet {

    /**
     * @param remoteAddress the address the request comes from
     * @param parameterMap  the parameters of the request, to run the template with
     * @return the session of the weblet
     */
    SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws Exception;

    /**
     * Answers the request: makes the weblet's session and writes its page.
     */
    void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
