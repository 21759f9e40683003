package com.fr.stable.fun.impl;

import com.fr.data.NetworkHelper;
import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A cmd of a session: dispatched without the session id, it takes the id from the request.
 */
public abstract class AbstractRequestInterceptor implements ActionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Takes the session id from the request and passes it to the three-argument actionCMD the
        // subclass writes.
        actionCMD(req, res, NetworkHelper.getHTTPRequestSessionIDParameter(req));
    }
}
