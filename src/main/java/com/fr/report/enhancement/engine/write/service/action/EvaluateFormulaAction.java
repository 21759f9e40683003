/*
 * Evaluates a formula string sent in the "expression" parameter and writes its value back as a
 * JSON object under "result". When the session is found, that session's calculator is used;
 * otherwise a fresh one is. In both cases the session name space and the request parameters are
 * pushed before evaluation.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.base.ParameterMapNameSpace;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EvaluateFormulaAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "evaluate_formula";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        // A missing session does not stop the command; the formula is still evaluated with a plain
        // calculator.
        Calculator calculator = (sessionIDInfor == null) ? Calculator.createCalculator()
                : sessionIDInfor.createSessionCalculator(req, res);

        String expr = WebUtils.getHTTPRequestParameter(req, "expression");
        // Stays null if evaluation raises UtilEvalError, because the catch below leaves it
        // untouched. A failing formula therefore yields a null result instead of an error
        // response.
        Object value = null;

        try {
            calculator.pushNameSpace(SessionIDInfor.asNameSpace(sessionID));
            calculator.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInforContainMPCache(req)));
            value = calculator.evalValue(expr);
        } catch (UtilEvalError e) {

        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONObject result = new JSONObject();
        result.put("result", value);

        result.write(writer);
        writer.flush();
        writer.close();
    }
}
