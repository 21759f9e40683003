package com.fr.report.fun;

import com.fr.json.JSONObject;
import com.fr.report.ResultWorkBookProvider;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.fun.mark.Immutable;
import com.fr.web.core.SessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A plug-in that scales a result to the browser window.
 */
public interface ReportFitProcessor extends Immutable {

    /**
     * The name of the XML tag this kind of plug-in is written under.
     */
    String XML_TAG = "ReportFitProcessor";

    /**
     * @return true where the fonts are scaled with the cells
     */
    boolean parseFontFit(ReportFitAttrProvider attr);

    /**
     * These take no attribute, so they cannot judge by a report's fit attribute as the overloads
     * below do.
     */
    boolean isCptFitInBrowser();

    boolean isFrmFitInBrowser();

    /**
     * These judge by the attribute passed in.
     */
    boolean isCptFitInBrowser(ReportFitAttrProvider attr);

    boolean isFrmFitInBrowser(ReportFitAttrProvider attr);

    /**
     * @return the settings the browser fits the result with
     */
    JSONObject getFitConfig(ReportFitAttrProvider attr);

    /**
     * @return the result executed again with the parameters, null where the processor keeps none
     */
    ResultWorkBookProvider getResultWorkBook(Map reportExecuteParameters, SessionIDInfor sessionIDInfor);

    /**
     * Takes the fit settings the request gives.
     */
    void applyFitPara(HttpServletRequest req);

    /**
     * Removes from the parameters those the processor added to the request for itself.
     */
    void removeExtendPara(Map parameters);

    /**
     * Lets go of the result the processor keeps for the session.
     */
    void removeResultWorkBook(String sessionID);
}
