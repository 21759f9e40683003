package com.fr.web.data;

import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.stable.html.Tag;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.output.html.chwriter.WriteCellWriter;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base of the actions on the data of a report session: they write the content of a sheet of
 * the session as a pane of its cells.
 */
public abstract class DataAction {

    /**
     * Writes the content of the sheet of the session the request asks for.
     */
    protected abstract void readContent(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;

    /**
     * Writes the sheet as a pane: a div holding the table of its cells with their editors, or of the
     * cells of its page pageNumber (from 1) where the sheet is cut into pages (isCutPage not null).
     *
     * @param viewAtLeft   true where the pane stands at the left, false where it is centred
     * @param showWidgets  true where the editors of the cells show at once, not only when clicked
     * @param lightHeavyTD true where the div of a cell is cut to its width only
     */
    protected void writeECPane(HttpServletRequest req, PrintWriter out, ECReport report, int reportIndex, String isCutPage,
                               int pageNumber, ReportRepositoryDeal repo, boolean viewAtLeft, boolean showWidgets,
                               boolean lightHeavyTD) throws Exception {
        // Only null is checked: any value of isCutPage, "false" too, cuts the sheet into pages; a
        // pageNumber out of range is clamped by the paged case.
        WebReportCase wrc = isCutPage == null ? new WebElementReportCase(report, repo)
                : new WebWriteByPageReportCase(report, repo, pageNumber);
        // The cell writer is made for this sheet's index and settings.
        WriteCellWriter cellWriter = new WriteCellWriter(repo, reportIndex, ReportUtils.getReportSettings(report));
        cellWriter.setUseLightHeavyTD(lightHeavyTD);
        // showWidgets is written as the text "true" or "false".
        Tag pane = new Tag("div").cls("sheet-container").cls(viewAtLeft ? "main-content-left" : "main-content-center")
                .attr("isShowWidgets", String.valueOf(showWidgets));
        // The name passed is "sheet" with the index: sheet 2 gives "sheet2".
        pane.sub(HTMLWriter.getInstance().writeReportToHtml(wrc, reportIndex, cellWriter, repo, "sheet" + reportIndex));
        pane.writeHtml(out);
    }
}
