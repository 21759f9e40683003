package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletResponse;

/**
 * A cmd of the template key pages: it answers a JSON object with an error message, a message or
 * success, which the page shows.
 */
public abstract class ErrorMessageCMD extends ActionNoSessionCMD {

    /**
     * A key is letters, digits and "_", at most 32; the empty key stands for no key.
     */
    protected boolean isValidKey(String key) {
        // matches() must cover the whole key: "ab_12" and "" pass, "ab-12" and a 33-character key
        // fail; null is refused before matching.
        return key != null && key.matches("\\w{0,32}");
    }

    /**
     * Answers {"errorMessage": msg}; an empty message means no error.
     */
    protected void writeErrorMessage(String msg, HttpServletResponse res) throws Exception {
        // All three answers go through printAsJSON, each a JSON object with a single key.
        WebUtils.printAsJSON(res, JSONObject.create().put("errorMessage", msg));
    }

    /**
     * Answers {"message": msg}.
     */
    protected void writeMessage(String msg, HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, JSONObject.create().put("message", msg));
    }

    /**
     * Answers {"success": true}.
     */
    protected void writeSuccess(HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, JSONObject.create().put("success", true));
    }
}
