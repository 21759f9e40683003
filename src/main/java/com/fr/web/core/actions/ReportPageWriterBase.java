package com.fr.web.core.actions;

import com.fr.page.ReportPageProvider;
import com.fr.report.report.AnalyReport;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The cmd that writes the content of a page of a report session: the page the request's "pn"
 * names, from 1.
 */
public abstract class ReportPageWriterBase implements ActionCMD {

    public String getCMD() {
        return "page_content";
    }

    /**
     * A report shown for analysis (the view actor's) is written whole through the analysis
     * writer, page n being its report n; any other through {@link #writeReportPage}.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor infor = getSessionInfor(sessionID);
        // "pn" counts from 1 and reports count from 0, so pn=1 means report 0. pn=0 gives -1 and
        // goes to writeReportPage.
        int reportIndex = getPageNumber(req) - 1;
        // The index is checked against the workbook shown before getReport2Show is called. A page
        // past the last report goes to writeReportPage.
        if (infor != null && reportIndex >= 0 && reportIndex < infor.getWorkBook2Show().getReportCount()
                && infor.getReport2Show(reportIndex) instanceof AnalyReport) {
            PrintWriter out = WebUtils.createPrintWriter(res);
            new AnalysisReportWriter().writeReportContent(out, (AnalyReport) infor.getReport2Show(reportIndex),
                    reportIndex, new ReportRepositoryDeal(req, infor, 96));
            // Flushed before closing so that all the content reaches the answer; nothing can be
            // written after the close.
            out.flush();
            out.close();
            // Returns so that the page writer does not write the same answer a second time.
            return;
        }
        writeReportPage(sessionID, req, res);
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Without a session argument, the id comes from the request's "sessionID".
        actionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
    }

    /**
     * Writes the content of the page the request asks for.
     */
    public abstract void writeReportPage(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * @return the report session of the id, null where there is none
     */
    protected ReportSessionIDInfor getSessionInfor(String sessionID) {
        SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
        // Null both for an unknown id and for a session of another kind.
        return infor instanceof ReportSessionIDInfor ? (ReportSessionIDInfor) infor : null;
    }

    /**
     * @return the page the request's "pn" names (the first where it names none), null where the
     * session has no such page
     */
    protected ReportPageProvider shouldSkipReportSettings(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        return sessionIDInfor.getReportPage(getPageNumber(req));
    }

    private static int getPageNumber(HttpServletRequest req) {
        String pn = WebUtils.getHTTPRequestParameter(req, "pn");
        // Only a plain run of digits counts. A missing, empty, signed or non-numeric "pn" means
        // page 1.
        return pn != null && pn.matches("\\d+") ? Integer.parseInt(pn) : 1;
    }
}
