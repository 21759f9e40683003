/*
 * Serves the js_log operation by passing each request to WebActionsDispatcher together with an
 * action list holding only a JsLogCMD.
 */
package com.fr.web.core.actions;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsLogAction extends NoSessionIDService {

    private ActionNoSessionCMD[] actions = {
        new JsLogCMD()
    };

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op)
		throws Exception {
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

    @Override
    public String actionOP() {
        return "js_log";
    }
}
