package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers whether a formula parses: {"valid": true} or {"valid": false, "message": why}.
 */
public class DesignFormulaCheckAction extends UserActionCMD {

    public String getCMD() {
        return "design_check_formula";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        // A request without "formula" fails here, before the try, rather than answering valid
        // false.
        String formula = WebUtils.getHTTPRequestParameter(req, "formula");
        JSONObject jo = JSONObject.create();
        try {
            // A leading "=" is dropped, so "=SUM(A1)" and "SUM(A1)" check alike. The formula is
            // only parsed, never evaluated.
            Calculator.createCalculator().parse(formula.startsWith("=") ? formula.substring(1) : formula);
            jo.put("valid", true);
        } catch (Exception e) {
            jo.put("valid", false).put("message", e.getMessage());
        }
        print(res, jo);
    }
}
