/*
 * Handles write_offline_verify: collects verification results for a session's reports into a JSON
 * array and sends it through OfflineUtils.offlineWrite. With a reportIndex parameter only that
 * report is written; otherwise all of them are. The verification is done by AnalysisJsonWriter,
 * which fills pagesJA in place.
 */
package com.fr.web.core.actions;

import com.fr.base.OfflineUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检验填报表信息
 */
public class OfflineVerifyAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        JSONArray pagesJA = new JSONArray();
        boolean success = true;
        // A missing session yields an array holding one page whose fr_verifyinfo has success false
        // and info Session timeout.
        if (reportSessionIDInfor == null) {
            success = false;
        }else{
            String reportIndexStr = WebUtils.getHTTPRequestParameter(req, "reportIndex");
            if (reportIndexStr!=null){
                // Once present, reportIndex has to be an integer, since Integer.parseInt throws
                // otherwise.
                int reportIndex=Integer.parseInt(reportIndexStr);
                AnalysisJsonWriter.write(req, false, reportSessionIDInfor, reportIndex, pagesJA);
            }else{
                AnalysisJsonWriter.write(req, false, reportSessionIDInfor, pagesJA);
            }
        }
        if (!success){
            JSONObject pageJo = new JSONObject();
            JSONObject fr_verifyinfo = new JSONObject();
            fr_verifyinfo.put("success", false);
            fr_verifyinfo.put("info", "Session timeout");
            pageJo.put("fr_verifyinfo", fr_verifyinfo);
            pagesJA.put(pageJo);
        }
        OfflineUtils.offlineWrite(req, res, WebUtils.createPrintWriter(res), pagesJA);
    }

    @Override
    public String getCMD() {
        return "write_offline_verify";
    }
}
