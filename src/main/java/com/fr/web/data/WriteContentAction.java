package com.fr.web.data;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sheet of a write session as a pane with the editors of its cells.
 */
public class WriteContentAction extends ActionNoSessionCMD {

    /**
     * The name this action answers to; the same name must be sent by the client to reach it.
     */
    public String getCMD() {
        return "read_w_content";
    }

    /**
     * Nothing is kept between requests: each call reads through a WriteCalCell made for it alone.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        new WriteCalCell().readContent(req, res, sessionID);
    }
}
