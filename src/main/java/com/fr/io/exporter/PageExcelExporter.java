package com.fr.io.exporter;

import com.fr.cache.list.IntList;
import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.stable.FT;

/**
 * Exports each report as it is cut into pages: the pages of a report on one sheet, laid out as the
 * grid they are cut in, a printed page break where a page begins.
 */
public class PageExcelExporter extends ExcelExporter {

    /**
     * The page set is made once for a creater and reused for each of its reports. A different
     * creater makes it anew.
     */
    private PageSetCreater pageSetCreater;
    private PageSetProvider pageSet;

    protected void exportReport(ResultWorkBook book, int reportIndex, PageSetCreater pageSetCreater) throws Exception {
        ECReport report = book.getElementCaseReport(reportIndex);
        PageSetProvider pages = reportPages(book, reportIndex, pageSetCreater);
        // A report without pages writes no sheet. It would also divide by zero in pageGrid.
        if (pages.size() == 0) {
            return;
        }
        int pageOrder = ReportUtils.getReportSettings(report).getPageOrder();
        exportPages(report, book.getReportName(reportIndex), reportIndex, pages, pageGrid(report, pages, pageOrder), pageOrder);
    }

    /**
     * Writes the pages of the report.
     *
     * @param maxXY     the columns and the rows of the grid of pages
     * @param pageOrder 0 where the pages go down, then across; 1 across, then down
     */
    protected void exportPages(ECReport report, String sheetName, int reportIndex, PageSetProvider pages,
                               int[] maxXY, int pageOrder) {
        // Grid positions count from 1 and end exclusive: 3 columns give FT(1, 4). FT(0, size)
        // takes every page.
        exportSheet(new PageExcelExporterReport(report, pages, new FT(1, maxXY[0] + 1), new FT(1, maxXY[1] + 1),
                new FT(0, pages.size()), maxXY, pageOrder), sheetName, reportIndex);
    }

    /**
     * @return the pages of the report of the index, out of the book's page set: the creater's, or
     * where there is none the book cut by its reports' own paper
     */
    private PageSetProvider reportPages(ResultWorkBook book, int reportIndex, PageSetCreater creater) {
        if (pageSet == null || pageSetCreater != creater) {
            pageSetCreater = creater;
            pageSet = creater != null ? creater.createPageSet() : book.generateReportPageSet(null);
        }
        if (!(pageSet instanceof PageSetChainProvider)) {
            return pageSet;
        }
        // The report's pages start after those of the reports before it. Counts {4, 6, 2} give
        // report 2 the pages from 10, 2 of them.
        IntList counts = ((PageSetChainProvider) pageSet).getChainPageInfo();
        int first = 0;
        for (int i = 0; i < reportIndex; i++) {
            first += counts.get(i);
        }
        return new ReportPages(pageSet, first, counts.get(reportIndex));
    }

    /**
     * @return the columns and rows of the grid the report is cut in: the pages of the first column
     * (row, where they go across first) are those that hold all the report's rows (columns)
     */
    static int[] pageGrid(ECReport report, PageSetProvider pages, int pageOrder) {
        // Needs at least one page. Pages of the first column are added until their rows reach the
        // report's: 90 rows cut at 40 a page take 3 pages a column, and 12 pages make the grid {4,
        // 3}. A page that is not clipped adds no rows. If the rows are never reached, all pages
        // make one column.
        boolean downFirst = pageOrder == 0;
        int total = downFirst ? report.getRowCount() : report.getColumnCount();
        int covered = 0;
        int band = 0;
        while (band < pages.size()) {
            ClippedPageProvider clipped = ExporterUtils.support(pages.getPage(band));
            covered += clipped == null ? 0 : downFirst ? clipped.getRowCount() : clipped.getColumnCount();
            band++;
            if (covered >= total) {
                break;
            }
        }
        // Integer division: every column is taken to hold band pages.
        int other = pages.size() / band;
        return downFirst ? new int[]{other, band} : new int[]{band, other};
    }

    /**
     * The pages of one report out of the pages of the book.
     */
    private static class ReportPages implements PageSetProvider {

        private PageSetProvider bookPages;
        private int first;
        private int count;

        ReportPages(PageSetProvider bookPages, int first, int count) {
            this.bookPages = bookPages;
            this.first = first;
            this.count = count;
        }

        /**
         * index counts from the report's first page in the book.
         */
        public ReportPageProvider getPage(int index) {
            return bookPages.getPage(first + index);
        }

        public int size() {
            return count;
        }

        public boolean isSizePredictable() {
            return true;
        }

        /**
         * Keeps the book's pages: the session that made them releases them.
         */
        public void release() {
        }
    }
}
