package com.fr.web.core.actions;

import com.fr.base.chart.BaseChartPainter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the cmds that answer about the charts of a session: each chart painter among the cells
 * and floating elements of the session's computed sheets is handed to {@link #buildChartData},
 * and the JSON array it fills is the answer ("[]" where there are no charts).
 */
public abstract class ChartCMDBase implements ActionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The lookup counts as a use of the session, and closes it if it timed out.
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            // An unknown or timed-out id gets the error page rather than JSON.
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        List chartArray = new ArrayList();
        // Sessions of other kinds have no computed book, so they answer "[]".
        if (sessionIDInfor instanceof ReportSessionIDInfor) {
            ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) sessionIDInfor;
            Repository repository = new ReportRepositoryDeal(req, reportSessionIDInfor);
            ResultWorkBook book = reportSessionIDInfor.getWorkBook2Show();
            // A null book also answers "[]".
            for (int i = 0; book != null && i < book.getReportCount(); i++) {
                // Sheets that do not hand out their elements are skipped.
                if (book.getResultReport(i) instanceof ElementGetter) {
                    ElementGetter sheet = (ElementGetter) book.getResultReport(i);
                    // Cells come before floating elements, sheet by sheet, and the array follows
                    // that order.
                    buildCharts(sheet.cellIterator(), repository, chartArray);
                    buildCharts(sheet.floatIterator(), repository, chartArray);
                }
            }
        }
        WebUtils.printAsJSON(res, new JSONArray(chartArray));
    }

    /**
     * The session is the one the request's "sessionID" names.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The session id is read from the request's "sessionID" parameter.
        actionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
    }

    private void buildCharts(Iterator elements, Repository repository, List chartArray) throws JSONException {
        while (elements.hasNext()) {
            Object element = elements.next();
            // Anything that is not a CellElement is taken to be a FloatElement, as floatIterator
            // yields.
            Object value = element instanceof CellElement ? ((CellElement) element).getValue() : ((FloatElement) element).getValue();
            // Values that are not chart painters are skipped.
            if (value instanceof BaseChartPainter) {
                buildChartData((BaseChartPainter) value, repository, chartArray);
            }
        }
    }

    /**
     * Adds to the array what the page needs of the painter's charts, if anything.
     */
    protected abstract void buildChartData(BaseChartPainter chartPainter, Repository repository, List chartArray) throws JSONException;
}
