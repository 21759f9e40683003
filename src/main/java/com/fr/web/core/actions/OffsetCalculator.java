package com.fr.web.core.actions;

import com.fr.base.Margin;
import com.fr.base.print.PrintSettingsAttrMark;
import com.fr.main.FineBook;
import com.fr.report.core.ReportUtils;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Works out how far a print is moved from the pages of a session: the print settings of its
 * workbook (else the server's) may give margins of their own in place of the page's. As a
 * service no cmd is joined to it yet, so every cmd is answered as unknown.
 */
public class OffsetCalculator extends NoOPService {

    /**
     * Empty, so the dispatcher matches no cmd for this op.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[0];

    public String actionOP() {
        return "fr_offset";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);
    }

    /**
     * @return the offsets in millimetres, as {@link ReportSessionIDInfor#setoffset(float[])} takes
     * them: the left one, then the top one; both 0 where the print settings keep the page's
     * margins
     */
    public float[] calculate(ReportSessionIDInfor sessionIDInfor) {
        FineBook book = sessionIDInfor.getContextBook();
        PrintSettingsAttrMark settings = ReportUtils.getPrintSettingsFromWorkbookAndGlobal(book);
        // Margins taken from the page give no offset. A workbook with no report has no page to
        // measure against, so it also gets 0, 0.
        if (settings.isInheritPageMarginSetting() || book.getReportCount() == 0) {
            return new float[2];
        }
        Margin print = settings.getMargin();
        // Only the first report's paper margins stand for the page's margins.
        Margin page = ReportUtils.getReportSettings(book.getReport(0)).getPaperSetting().getMargin();
        // Print margin minus page margin: a print left of 20 mm on a page left of 15 mm moves the
        // print by 5. A smaller print margin gives a negative offset.
        return new float[]{
                print.getLeft().subtract(page.getLeft()).toMMValue4Scale2(),
                print.getTop().subtract(page.getTop()).toMMValue4Scale2()
        };
    }
}
