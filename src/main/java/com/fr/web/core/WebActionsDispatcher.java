package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a request on to the receiver whose cmd it carries.
 */
public class WebActionsDispatcher {

    private WebActionsDispatcher() {
    }

    /**
     * Dispatches by the request's cmd parameter to a receiver that gets the session id.
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                        RequestCMDReceiver[] receivers) throws Exception {
        dealForActionCMD(req, res, sessionID, receivers, WebUtils.getHTTPRequestParameter(req, "cmd"));
    }

    /**
     * Dispatches by the given cmd to a receiver that gets the session id.
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                        RequestCMDReceiver[] receivers, String cmd) throws Exception {
        RequestCMDReceiver receiver = find(receivers, cmd);
        if (receiver == null) {
            // An unknown or missing cmd gets the error page rather than an exception.
            ErrorHandlerHelper.getErrorHandler().error(req, res, "No action for cmd \"" + cmd + "\".");
            return;
        }
        receiver.actionCMD(req, res, sessionID);
    }

    /**
     * Dispatches by the request's cmd parameter, or by the default cmd where the request has none.
     */
    public static void dealForActionDefaultCmd(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                               RequestCMDReceiver[] receivers, String defaultCmd) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // An empty cmd counts as missing and falls back to the default.
        dealForActionCMD(req, res, sessionID, receivers, cmd == null || cmd.length() == 0 ? defaultCmd : cmd);
    }

    /**
     * Dispatches by the request's cmd parameter to a receiver that does not use the session.
     */
    public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res,
                                                   RequestCMDReceiver[] receivers) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        RequestCMDReceiver receiver = find(receivers, cmd);
        if (receiver == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "No action for cmd \"" + cmd + "\".");
            return;
        }
        // Calls the receiver's form that takes no session id.
        receiver.actionCMD(req, res);
    }

    private static RequestCMDReceiver find(RequestCMDReceiver[] receivers, String cmd) {
        // A null cmd matches no receiver, and none of them is asked.
        if (cmd == null) {
            return null;
        }
        for (RequestCMDReceiver receiver : receivers) {
            // Case is ignored, and the first match wins where two receivers share a cmd.
            if (cmd.equalsIgnoreCase(receiver.getCMD())) {
                return receiver;
            }
        }
        return null;
    }
}
