package com.fr.data;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads request parameters and sets response headers.
 */
public class NetworkHelper {

    private NetworkHelper() {
    }

    /**
     * @return the request parameter of that name, null where it has none
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        // With no request, every parameter counts as missing.
        return req == null ? null : req.getParameter(name);
    }

    /**
     * @return the request parameter of that name as an int, the default where it is missing or no number
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int defaultValue) {
        // Surrounding spaces are trimmed, so " 12 " gives 12. "12a", "" and a number too large for
        // an int give the default.
        String value = getHTTPRequestParameter(req, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return the session id the request carries, null where it carries none
     */
    public static String getHTTPRequestSessionIDParameter(HttpServletRequest req) {
        // An empty session id is treated like none.
        String sessionID = getHTTPRequestParameter(req, "sessionID");
        return sessionID == null || sessionID.length() == 0 ? null : sessionID;
    }

    /**
     * @return the file name the request asks for ("__filename__"), null where it asks for none
     */
    public static String getHTTPRequestFileNameParameter(HttpServletRequest req) {
        return getHTTPRequestParameter(req, "__filename__");
    }

    /**
     * Tells the client not to cache the answer.
     */
    public static void setCacheSettings(HttpServletResponse res) {
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache");
        // An Expires of 0 is a date long past, so the answer is stale at once.
        res.setDateHeader("Expires", 0);
    }
}
