package com.fr.page;

import com.fr.base.DynamicUnitList;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.unit.FU;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A page of a report that is one element case: a band of its rows across a band of its columns.
 */
public class ReportPage implements ReportPageProvider {

    private final Report report;
    private final ElementCase elementCase;
    private final int rowFrom;
    private final int rowTo;
    private final int columnFrom;
    private final int columnTo;
    private final int pageNumber;
    private final int totalPages;

    /**
     * @param rows       the first row of the page and the row after its last
     * @param columns    the first column of the page and the column after its last
     * @param pageNumber the number of the page among those of the report, from 1
     */
    public ReportPage(Report report, ElementCase elementCase, int[] rows, int[] columns, int pageNumber, int totalPages) {
        this.report = report;
        this.elementCase = elementCase;
        this.rowFrom = rows[0];
        this.rowTo = rows[1];
        this.columnFrom = columns[0];
        this.columnTo = columns[1];
        this.pageNumber = pageNumber;
        this.totalPages = totalPages;
    }

    public int getCurrentPageNumber() {
        return pageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public ReportSettingsProvider getReportSettings() {
        return ReportUtils.getReportSettings(report);
    }

    public ClippedPageProvider[] getPages() {
        return new ClippedPageProvider[]{new Part()};
    }

    private class Part implements ClippedPageProvider {

        public int getColumnCount() {
            return columnTo - columnFrom;
        }

        public int getRowCount() {
            return rowTo - rowFrom;
        }

        public FU getColumnWidth(int column) {
            return elementCase.getColumnWidth(columnFrom + column);
        }

        public FU getRowHeight(int row) {
            return elementCase.getRowHeight(rowFrom + row);
        }

        /**
         * @return copies of the cells on the page, a cell the page's edges cut holding only the
         * rows and columns of it on the page
         */
        public Iterator cellIterator() {
            List<CellElement> cells = new ArrayList<CellElement>();
            Iterator it = elementCase.intersect(columnFrom, rowFrom, getColumnCount(), getRowCount());
            while (it.hasNext()) {
                CellElement cell = (CellElement) it.next();
                int column = Math.max(cell.getColumn(), columnFrom);
                int row = Math.max(cell.getRow(), rowFrom);
                int columnEnd = Math.min(cell.getColumn() + cell.getColumnSpan(), columnTo);
                int rowEnd = Math.min(cell.getRow() + cell.getRowSpan(), rowTo);
                cells.add(new PageExportCellElement(cell, column - columnFrom, row - rowFrom, columnEnd - column, rowEnd - row));
            }
            Collections.sort(cells, new Comparator<CellElement>() {
                public int compare(CellElement a, CellElement b) {
                    return a.getRow() != b.getRow() ? a.getRow() - b.getRow() : a.getColumn() - b.getColumn();
                }
            });
            return cells.iterator();
        }

        /**
         * @return copies of the floating elements whose top-left corner lies on the page, placed from
         * the page's edges
         */
        public Iterator floatIterator() {
            DynamicUnitList widths = ReportHelper.getColumnWidthList(elementCase);
            DynamicUnitList heights = ReportHelper.getRowHeightList(elementCase);
            List<FloatElement> floats = new ArrayList<FloatElement>();
            Iterator it = elementCase.floatIterator();
            while (it.hasNext()) {
                FloatElement element = (FloatElement) it.next();
                Point start = ReportHelper.calculateStartColumnAndRowOfFloatElement(widths, heights, element);
                if (start.x < columnFrom || start.x >= columnTo || start.y < rowFrom || start.y >= rowTo) {
                    continue;
                }
                try {
                    FloatElement onPage = (FloatElement) element.clone();
                    onPage.setLeftDistance_inClippedPage(FU.getInstance(element.getLeftDistance().toFU() - widths.getRangeValueFromZero(columnFrom).toFU()));
                    onPage.setTopDistance_inClippedPage(FU.getInstance(element.getTopDistance().toFU() - heights.getRangeValueFromZero(rowFrom).toFU()));
                    floats.add(onPage);
                } catch (CloneNotSupportedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return floats.iterator();
        }
    }
}
