/*
 * Shows a rectangular block of pages cut from a paged ECReport as one sheet for Excel export. The
 * constructor stores the source report, page set and page ranges, then calls init. init fills the
 * page2D grid, renumbers each page and sizes the row-height and column-width lists from the pages
 * on the grid's edges. Header, footer, settings and size queries go to the source report or to
 * those lists, and cellIterator walks page2D one page row at a time.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNITConstants;

import java.util.Iterator;

public class PageExcelExporterReport extends ExcelReport {

    private ECReport sourceReport;
    private PageSetProvider pageSet;
    /**
     * Half-open 1-based page ranges: from is included and to is not, so page2D gets to minus from
     * rows or columns.
     */
    private FT xArea;
    private FT yArea;
    /**
     * Used as the grid size in init: maxXY[0] is the page-column count and maxXY[1] the page-row
     * count when a 1-based page position becomes a flat page-set index.
     */
    private int[] maxXY;
    /**
     * pageInfo.to becomes each page's total page count, and pageInfo.from is added to each page's
     * own number.
     */
    private FT pageInfo;
    private int pageOrder;//0:页号先从上到下，再从左到右；其他：先从左到右，再从上到下

    /**
     * 构造函数
     *
     * @param report    被输出的ECReport
     * @param pageSet   page集合
     * @param xArea     x相遇页索引
     * @param yArea     y相遇页索引
     * @param pageInfo  页号信息
     * @param maxXY     最大xy页数
     * @param pageOrder 页顺序
     */
    public PageExcelExporterReport(ECReport report, PageSetProvider pageSet, FT xArea, FT yArea, final FT pageInfo,
                                   int[] maxXY, int pageOrder) {
        sourceReport = report;
        this.pageSet = pageSet;
        this.xArea = xArea;
        this.yArea = yArea;
        this.maxXY = maxXY;
        this.pageOrder = pageOrder;
        this.pageInfo = pageInfo;
        init();
    }

    // /////////////////////REPORT接口方法///////////////////////////

    @Override
    public int getColumnCount() {
        return sourceReport.getColumnCount();
    }

    /**
     * Indexed [page row][page column], relative to yArea.from and xArea.from; filled once in init.
     */
    private ReportPageProvider[][] page2D;

    /**
     * 初始化二维的page数组，确认[x][y]的排列顺序
     */
    private void init() {
        page2D = new ReportPageProvider[yArea.to - yArea.from][xArea.to - xArea.from];

        if (pageOrder == 0) {//页号先从上到下，再从左到右
            for (int xIndex = xArea.from; xIndex < xArea.to; xIndex++) {
                for (int yIndex = yArea.from; yIndex < yArea.to; yIndex++) {
                    // Column-major numbering: with maxXY[1] = 3 page rows, x = 2 and y = 1 give
                    // index 0 + 1 * 3 = 3.
                    page2D[yIndex - yArea.from][xIndex - xArea.from] =
                            pageSet.getPage((yIndex - 1) + (xIndex - 1) * maxXY[1]);
                    page2D[yIndex - yArea.from][xIndex - xArea.from].setTotalPages(pageInfo.to);
                    page2D[yIndex - yArea.from][xIndex - xArea.from].setCurrentPageNumber(page2D[yIndex - yArea.from][xIndex - xArea.from].getCurrentPageNumber() + pageInfo.from);
                }
            }
        } else {//页号先从左到右，再从上到下
            for (int yIndex = yArea.from; yIndex < yArea.to; yIndex++) {
                for (int xIndex = xArea.from; xIndex < xArea.to; xIndex++) {
                    // Row-major numbering: with maxXY[0] = 4 page columns, x = 2 and y = 3 give
                    // index 1 + 2 * 4 = 9.
                    page2D[yIndex - yArea.from][xIndex - xArea.from] =
                            pageSet.getPage((xIndex - 1) + (yIndex - 1) * maxXY[0]);
                    page2D[yIndex - yArea.from][xIndex - xArea.from].setTotalPages(pageInfo.to);
                    page2D[yIndex - yArea.from][xIndex - xArea.from].setCurrentPageNumber(page2D[yIndex - yArea.from][xIndex - xArea.from].getCurrentPageNumber() + pageInfo.from);
                }
            }
        }

        // Rows are summed over the first page column only and columns over the first page row
        // only; pages for which ExporterUtils.support returns null add nothing. At least one page
        // row is needed, because page2D[0] is read.
        int rowCount = 0;
        int columnCount = 0;
        // row
        for (int y = 0; y < page2D.length; y++) {
            ClippedPageProvider clipped = ExporterUtils.support(page2D[y][0]);
            if (clipped != null) {
                rowCount += clipped.getRowCount();
            }
        }
        // column
        for (int x = 0; x < page2D[0].length; x++) {
            ClippedPageProvider clipped = ExporterUtils.support(page2D[0][x]);

            if (clipped != null) {
                columnCount += clipped.getColumnCount();
            }
        }
        columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, columnCount);
        rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, rowCount);
    }

    @Override
    public DynamicUnitList getRowHeightList_DEC() {
        // When the page attribute reports isUnUsed, a clone of the source report's row heights is
        // returned; if cloning fails, the list built in init is used instead.
        if (getReportPageAttr().isUnUsed()) {
            try {
                return (DynamicUnitList) sourceReport.getRowHeightList_DEC().clone();
            } catch (CloneNotSupportedException e) {
                return rowHeightList;
            }
        } else {
            return rowHeightList;
        }
    }

    @Override
    public DynamicUnitList getColumnWidthList_DEC() {
        // Same choice as getRowHeightList_DEC, applied to column widths.
        if (getReportPageAttr().isUnUsed()) {
            try {
                return (DynamicUnitList) sourceReport.getColumnWidthList_DEC().clone();
            } catch (CloneNotSupportedException e) {
                return columnWidthList;
            }
        } else {
            return columnWidthList;
        }
    }

    /**
     * Reads the list built in init directly, without the isUnUsed switch.
     */
    public FU getColumnWidth(int column) {
        return columnWidthList.get(column);
    }

    public FU getRowHeight(int row) {
        return rowHeightList.get(row);
    }

    public Iterator cellIterator() {
        return new PageExcelCellIterator();
    }

    public ReportHFProvider getFooter(int x) {
        return sourceReport.getFooter(x);
    }

    public ReportHFProvider getHeader(int x) {
        return sourceReport.getHeader(x);
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return sourceReport.getReportPageAttr();
    }

    public ReportSettingsProvider getReportSettings() {
        return ReportUtils.getReportSettings(sourceReport);
    }

    /**
     * This page view has no workbook, book or table data source: these getters return null and
     * setResultWorkBook throws.
     */
    @Override
    public ResultWorkBook getResultWorkBook() {
        return null;
    }

    @Override
    public void setResultWorkBook(ResultWorkBook resultBook) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FineBook getBook() {
        return null;
    }

    public TableDataSource getTableDataSource() {
        return null;
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Only an AnalysisRWorkSheet source can filter: a cell counts as filtered when the mark for
     * its row or its column is 1. A null mark array, or an index past its end, counts as
     * unfiltered, so with five row marks, row 7 is unfiltered.
     */
    public boolean isFiltered(final CellElement cell) {
        if (sourceReport instanceof AnalysisRWorkSheet) {
            boolean isRowFiltered = false;
            boolean isColumnFiltered = false;
            int row = cell.getRow();
            int col = cell.getColumn();
            AnalysisRWorkSheet workSheet = (AnalysisRWorkSheet) sourceReport;

            int[] rowFilterMarks = workSheet.getRowFilterMarks();
            if (rowFilterMarks != null && rowFilterMarks.length > row) {
                isRowFiltered = rowFilterMarks[row] == 1;
            }

            int[] columnFilterMarks = workSheet.getColumnFilterMarks();
            if (columnFilterMarks != null && columnFilterMarks.length > col) {
                isColumnFiltered = columnFilterMarks[col] == 1;
            }
            return isRowFiltered || isColumnFiltered;
        }
        return false;
    }

    /**
     * 从左到右，自上而下
     */
    private class PageExcelCellIterator extends ExcelCellIterator {

        /**
         * The iterator is only created through cellIterator, after the outer init has filled
         * page2D, so the hooks called from super.init can read it.
         */
        private PageExcelCellIterator() {
            super.init();
        }

        @Override
        protected int initial_x_checklast_size() {
            return page2D[0].length;
        }

        @Override
        protected void initial_varibles_by_constructor() {
            // maxX
            this.maxX = page2D[0].length - 1;
            // maxX and maxY are the last valid column and row indexes of page2D.
            this.maxY = page2D.length - 1;
        }

        @Override
        protected void findNext() {
            // A true result from iteratePageArray means the next cell was found; otherwise the
            // next page row is tried. Once every row is used up, next becomes null, which ends
            // iteration.
            while (current_page_y < page2D.length) {
                if (iteratePageArray(page2D[current_page_y], 0, true, maxX, maxY)) {
                    return;
                }
                current_page_y++;
            }

            this.next = null;
        }
    }

}
