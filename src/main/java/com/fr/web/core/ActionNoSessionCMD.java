package com.fr.web.core;

import com.fr.data.NetworkHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A cmd that may be dispatched with or without the session id: each form hands on to the other,
 * the form without the id taking it from the request, so a cmd writes the form it uses.
 */
public abstract class ActionNoSessionCMD implements ActionCMD {

    /**
     * A subclass overrides at least one of the two forms. Where it overrides neither, each calls
     * the other until the stack overflows.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        actionCMD(req, res);
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        actionCMD(req, res, NetworkHelper.getHTTPRequestSessionIDParameter(req));
    }
}
