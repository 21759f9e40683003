package com.fr.web.core.actions;

import com.fr.page.ReportPageAttrProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.AnalyReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.ViewCellWriter;

import java.io.PrintWriter;

/**
 * Writes the content of a report shown for analysis as HTML.
 */
public abstract class ReportContentWriter {

    /**
     * Writes the report to the writer of the page.
     */
    protected abstract void writeReportContent(PrintWriter out, AnalyReport report, int reportIndex, Repository sessionRepository);

    /**
     * @return the cell the report is frozen at, null where it is not frozen
     */
    protected ColumnRow getFrozenColumnRow(AnalyReport report) {
        ReportPageAttrProvider attr = report.getReportPageAttr();
        // A report with no page attributes counts as not frozen.
        ColumnRow frozen = attr == null ? null : attr.getFreezeColumnRow();
        // A cell that ColumnRow.validate refuses also counts as not frozen, so callers only test
        // for null.
        return ColumnRow.validate(frozen) ? frozen : null;
    }

    /**
     * @return the writer of the report's cells: a view writer in analysis mode, so that tree node
     * buttons are written as nodes
     */
    protected CellHtmlWriter createCellWriter(Repository repo, int reportIndex, AnalyReport report) {
        // The true flag selects analysis mode, in which tree node buttons are written as nodes.
        return new ViewCellWriter(repo, reportIndex, ReportUtils.getReportSettings(report), true);
    }

    /**
     * Ties the tree nodes the cell writer met to their parents, once all the cells are written.
     */
    protected void doElse(CellHtmlWriter cellWriter, Calculator calc) {
        ((ViewCellWriter) cellWriter).dealWithAllTreeNodeRelation(calc);
    }

    /**
     * Adds what the sheet shows beside its cells: the notice of a server that is not registered,
     * as the page writer does under a page.
     */
    protected void miscellaneous(Tag sheetDiv, Repository repo) {
        Tag notice = SessionDealWith.createRegistrationTag();
        // Null means there is no notice to show, and nothing is added.
        if (notice != null) {
            sheetDiv.sub(notice);
        }
    }

    /**
     * Gives the sheet of a frozen report the size of the whole grid, in which its frozen blocks
     * are placed.
     */
    protected void writeFrozenHeader(WebElementReportCase wrc, Repository repo, Tag sheetDiv) {
        // The sum of every column's pixel width: columns of 80, 80 and 100 give 260px.
        int width = 0;
        for (int i = 0; i < wrc.getColumnCount(); i++) {
            width += wrc.getColumnPixWidth(i);
        }
        int height = 0;
        for (int i = 0; i < wrc.getRowCount(); i++) {
            height += wrc.getRowPixHeight(i);
        }
        // Relative position lets the frozen blocks inside be placed against the sheet's corner.
        sheetDiv.css("position", "relative").css("width", width + "px").css("height", height + "px");
    }
}
