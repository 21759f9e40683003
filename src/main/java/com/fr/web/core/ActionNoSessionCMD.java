package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A cmd that does not use the session: the session form hands on to {@link #actionCMD(HttpServletRequest, HttpServletResponse)}.
 */
public abstract class ActionNoSessionCMD implements ActionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        actionCMD(req, res);
    }
}
