/*
 * Renders an analysis report as HTML into the page's print stream. writeReportContent takes one of
 * three paths. If the report has a frozen column/row, the content goes through the stream writer's
 * frozen mode and then a frozen header. An AnalysisRWorkSheet without freezing is streamed
 * directly by writeSheetContent, which nests a sized div built by createSheetTag around the cell
 * HTML. Any other report writes itself into the sheet tag. A Calculator carrying the report under
 * Report.KEY is handed to doElse once content is written.
 */
package com.fr.web.core.actions;

import com.fr.report.ReportHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.TreeHTMLStreamWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.io.PrintWriter;

/**
 * 复杂分析报表的HTML输出
 *
 */
public class AnalysisReportWriter extends ReportContentWriter {

    public AnalysisReportWriter() {
    }

    /**
     * 将传进来的report写成报表。
     *
     * @param out               与HTML网页关联的打印流
     * @param report            报表元素对象
     * @param reportIndex       报表号
     * @param sessionRepository 在Web环境中提供的仓库
     */
    @Override
    protected void writeReportContent(PrintWriter out, AnalyReport report, int reportIndex, Repository sessionRepository) {
        Calculator currentCalc = Calculator.createCalculator();
        // Binding the report under Report.KEY means doElse receives a calculator that can reach
        // this report.
        currentCalc.setAttribute(Report.KEY, report);
        Tag sheetDiv = new Tag("div");
        sheetDiv.cls("sheet-container");

        TreeHTMLStreamWriter htmlWriter = new TreeHTMLStreamWriter(out);

        ColumnRow columnRow = getFrozenColumnRow(report);
        CellHtmlWriter cellWriter = createCellWriter(sessionRepository, reportIndex, report);
        // A non-null frozen position selects frozen rendering, and the report is cast to
        // ElementCase on this path.
        if (columnRow != null) {
            WebElementReportCase webElementReportCase = new WebElementReportCase((ElementCase) report, sessionRepository);
            htmlWriter.writeFrozenContent(sheetDiv, webElementReportCase, columnRow, reportIndex, cellWriter,
                    sessionRepository);
            writeFrozenHeader(webElementReportCase, sessionRepository, sheetDiv);
        } else {
            if (report instanceof AnalysisRWorkSheet) {
                AnalysisRWorkSheet analysisWorkSheet = (AnalysisRWorkSheet) report;
                // This path writes straight to the writer and returns early, so the final
                // sheetDiv.writeHtml is skipped. It also calls miscellaneous before the content
                // and doElse after it, the reverse of the other two paths.
                htmlWriter.enable();
                miscellaneous(sheetDiv, sessionRepository);
                writeSheetContent(analysisWorkSheet, sheetDiv, htmlWriter, cellWriter, reportIndex, sessionRepository);
                doElse(cellWriter, currentCalc);
                return;
            } else {
                report.writeHtml(sheetDiv, htmlWriter, cellWriter, reportIndex, sessionRepository);
            }
        }
        doElse(cellWriter, currentCalc);
        miscellaneous(sheetDiv, sessionRepository);

        // Only the frozen and generic paths reach here; both filled sheetDiv in memory, and it is
        // emitted in one go.
        sheetDiv.writeHtml(out);
    }

    //写一个复杂分析报(AnalysisRWorkSheet)的content
    private void writeSheetContent(AnalysisRWorkSheet report, Tag target, TreeHTMLStreamWriter sw,
                                   CellHtmlWriter cellWriter, int reportIndex, Repository sessionRepository) {
        PrintWriter writer = sw.getWriter();
        // Output order is: outer begin, inner sized div begin, streamed cell HTML, inner sub-tags
        // and end, then outer sub-tags and end. The outer div therefore encloses everything.
        target.writeBegin(writer);
        Tag topDiv = createSheetTag(report, sessionRepository);
        topDiv.writeBegin(writer);
        {
            //写report
            writeSheetReport(report, sw, cellWriter, reportIndex, sessionRepository);
            topDiv.writeAllSubTag(writer);
        }
        topDiv.writeEnd(writer);
        target.writeAllSubTag(writer);
        target.writeEnd(writer);
    }

    //写复杂在分析报的主体.
    private void writeSheetReport(AnalysisRWorkSheet report, TreeHTMLStreamWriter sw,
                                  CellHtmlWriter cellWriter, int reportIndex, Repository sessionRepository) {
        WebElementReportCase webElementReportCase = new WebElementReportCase(report, sessionRepository);
        sw.writeReportToHtml(webElementReportCase, reportIndex, cellWriter, sessionRepository, "");
    }

    //获得复杂分析报的基准标签...(add 浮动单元格的位置信息)
    private Tag createSheetTag(AnalysisRWorkSheet report, Repository sessionRepository) {
        // The returned lists are not kept here.
        ReportHelper.getColumnWidthList(report);
        ReportHelper.getRowHeightList(report);
        // 行列偏移当前都为0
        int leftTop = 0;
        int upTop = 0;
        Tag fitDiv = new Tag("div");
        // The first two entries of the returned array are used as the width and height in pixels
        // covered by the float elements, with both offsets at zero.
        int[] results = ReportHTMLWriterUtils.writeFloatElement(report.floatIterator(), leftTop, upTop, fitDiv, 0, 0, sessionRepository);
        int sWidth = results[0];
        int sHeight = results[1];
        // Five pixels are added to each side, so float extents of 300 by 200 give a div styled
        // 305px wide and 205px high.
        fitDiv.css("width", sWidth + 5 + "px").css("height", sHeight + 5 + "px");
        return fitDiv;
    }

}
