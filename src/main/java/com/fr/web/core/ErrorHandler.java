package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request that failed with a page that tells why.
 */
public class ErrorHandler {

    /**
     * Writes the error page with the message.
     */
    public void error(HttpServletRequest req, HttpServletResponse res, String message) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("<html><head><title>Error</title></head><body><h3>Error</h3><p>"
                + escape(message) + "</p></body></html>");
        writer.flush();
        // The response writer is closed, so nothing more can be written after the page.
        writer.close();
    }

    /**
     * Logs the exception and writes the error page with its message.
     */
    public void error(HttpServletRequest req, HttpServletResponse res, Exception e) throws Exception {
        FRContext.getLogger().error(e.getMessage(), e);
        // An exception without a message shows its class name instead of an empty page.
        error(req, res, e.getMessage() == null ? e.getClass().getName() : e.getMessage());
    }

    private static String escape(String text) {
        // "&" is replaced first; otherwise the "&" of the entities added after it would be escaped
        // again. String.valueOf turns a null message into "null".
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
