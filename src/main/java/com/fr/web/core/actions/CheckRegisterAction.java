/*
 * Answers a JSONP probe with a fixed success status, but only when the running edition supports
 * the PrintExport function. The request's callback name is checked before anything is written, and
 * the JSON object is wrapped in a call to that name.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CheckRegisterAction extends ActionNoSessionCMD {
    public CheckRegisterAction() {
    }

    public String getCMD() {
        return "check_register";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The edition check comes first, so an unsupported edition throws before any writer is
        // created or any output is sent.
        if (!VT4FR.PrintExport.support()) {
            throw new RegistEditionException(VT4FR.PrintExport);
        }
        PrintWriter jsonWriter = WebUtils.createPrintWriter(response);

        String callback = WebUtils.getHTTPRequestParameter(request, "callback");

        // only plain function names are accepted as JSONP callback
        if (StringUtils.isEmpty(callback) || !callback.matches("[\\w$.]+")) {
            // A missing callback, or one with characters other than word characters, '$' and '.',
            // gets an empty body; for example "app.cb" passes and "cb(1)" does not.
            jsonWriter.write("");
            jsonWriter.flush();
            jsonWriter.close();
            return;
        }
        // The content type is JavaScript because the body is a function call, not bare JSON.
        response.setContentType("text/javascript" + ";charset=" + "UTF-8");
        JSONObject jo = JSONObject.create();
        jo.put("status", "success");
        // With callback "cb" the body is cb({"status":"success"}).
        WebUtils.printAsString(response, callback + "(" + jo.toString() + ")");
    }
}
